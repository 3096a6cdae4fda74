/* Stand-in for FancyShowCaseView's FocusShape (me.toptas.fancyshowcase), which no registry here serves. */
package me.toptas.fancyshowcase;

public enum FocusShape {
    CIRCLE, ROUNDED_RECTANGLE
}
