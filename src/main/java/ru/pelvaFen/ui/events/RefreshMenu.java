package ru.pelvaFen.ui.events;

/**
 * The cached menu sections are to be dropped and fetched again.
 */
public class RefreshMenu {
}
