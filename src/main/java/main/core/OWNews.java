package main.core;

/**
 * One news item of the web site.
 */
public record OWNews(String title, String text) {
}
