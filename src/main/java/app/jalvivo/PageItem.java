/*
 * Holds the title and message text of one page shown by PageAdapter.
 */
package app.jalvivo;

public final class PageItem {
    public String title;
    public String message;

    public PageItem(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
