/*
 * Stand-in for FancyShowCaseView's queue (me.toptas.fancyshowcase), which no registry here serves:
 * shows its showcases one after another, each after the previous one is tapped away.
 */
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

public class FancyShowCaseQueue {
    private final Queue<FancyShowCaseView> views = new LinkedList<>();

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        views.add(view);
        return this;
    }

    public void show() {
        FancyShowCaseView next = views.poll();
        if (next != null) {
            next.show(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
        }
    }
}
