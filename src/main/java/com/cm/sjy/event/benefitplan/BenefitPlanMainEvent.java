/*
 * Carries a showMenu flag that stays true unless the boolean constructor sets false.
 */
package com.cm.sjy.event.benefitplan;

public class BenefitPlanMainEvent {
    public boolean showMenu = true;

    public BenefitPlanMainEvent() {
    }

    public BenefitPlanMainEvent(boolean showMenu) {
        this.showMenu = showMenu;
    }
}
