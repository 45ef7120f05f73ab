package de.th.suncalcorg;

/**
 * Value holder for the three strings of one address suggestion. They are set once in the
 * constructor and have no setters.
 */
class SearchAddress {
    private String magicKey, text, isCollection;

    String getmagicKey() {
        return magicKey;
    }

    String getText() {
        return text;
    }

    String getisCollection() {
        return isCollection;
    }

    SearchAddress(String mK, String tt, String iC) {
        this.magicKey = mK;
        this.text = tt;
        this.isCollection = iC;
    }
}
