package ru.pelvaFen.ui.events;

/**
 * The server's menu answer has come: time to check for a newer version of the app.
 */
public class CheckNewVersionMessageEvent {
}
