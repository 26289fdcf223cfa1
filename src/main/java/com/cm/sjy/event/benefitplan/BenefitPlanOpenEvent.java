/*
 * Holds one open flag; its true default is always replaced by the constructor.
 */
package com.cm.sjy.event.benefitplan;

public class BenefitPlanOpenEvent {
    public boolean open = true;

    public BenefitPlanOpenEvent(boolean open) {
        this.open = open;
    }
}
