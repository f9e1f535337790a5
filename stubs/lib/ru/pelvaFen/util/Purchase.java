/* Stand-in for the in-app billing helper's record of a purchase; the app reads nothing from it. */
package ru.pelvaFen.util;

public class Purchase {
}
