package ru.pelvaFen.ui.events;

/**
 * The simplified mode or a list option was changed in the settings.
 */
public class SimplifiedEvent {
}
