/*
 * Holds one address suggestion as three strings, which are set only by the constructor and read
 * through package-private getters.
 */
package de.th.suncalcorg;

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

    SearchAddress(String magicKey, String text, String isCollection) {
        this.magicKey = magicKey;
        this.text = text;
        this.isCollection = isCollection;
    }
}
