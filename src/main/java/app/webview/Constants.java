/*
 * Declares an empty final class with no fields or methods.
 */
package app.webview;

public final class Constants {

}
