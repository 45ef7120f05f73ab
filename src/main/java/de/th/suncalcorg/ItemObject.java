package de.th.suncalcorg;

/**
 * One cell of the map-source grid: the source's name and the name of its drawable.
 */
public class ItemObject {
    private final String name;
    private final String imageName;

    public ItemObject(String name, String imageName) {
        this.name = name;
        this.imageName = imageName;
    }

    public String getName() {
        return name;
    }

    public String getImageName() {
        return imageName;
    }
}
