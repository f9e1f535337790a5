package ru.pelvaFen.ui.interfaces;

import ru.pelvaFen.net.entities.Section;

/**
 * Told when a menu row is picked.
 */
public interface SectionListener {

    void sectionSelect(Section section);
}
