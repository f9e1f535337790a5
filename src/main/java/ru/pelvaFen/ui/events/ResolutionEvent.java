package ru.pelvaFen.ui.events;

/**
 * The download resolution was changed in the settings.
 */
public class ResolutionEvent {
}
