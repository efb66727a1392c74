// Replacement for the Cling UPnP library (org.fourthline.cling, not served by any registry here):
// a media item to cast, reduced to its title and its resource URL.
package org.fourthline.cling.support.model.item;

public class Item {

    private final String title;
    private final String url;

    public Item(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
