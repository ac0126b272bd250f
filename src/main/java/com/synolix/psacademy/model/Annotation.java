/*
 * Holds five strings that the constructor sets once. Getters read them, and there are no setters
 * or checks.
 */
package com.synolix.psacademy.model;

public class Annotation {

    private String label;
    private String subtitle;
    private String caption;
    private String footer;
    private String annotationText;


    /**
     * Stores each argument as given, nulls included, in the order label, subtitle, caption, footer
     * and annotation text. All five are Strings, so swapped arguments still compile.
     */
    public Annotation(String label, String subtitle, String caption, String footer, String annotationText) {
        this.label = label;
        this.subtitle = subtitle;
        this.caption = caption;
        this.footer = footer;
        this.annotationText = annotationText;
    }

    public String getLabel() {
        return label;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCaption() {
        return caption;
    }

    public String getFooter() {
        return footer;
    }

    public String getAnnotationText() {
        return annotationText;
    }
}
