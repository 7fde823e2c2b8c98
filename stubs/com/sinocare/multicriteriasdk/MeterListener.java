// Stand-in for Sinocare's multicriteria SDK, which no registry serves: hears a meter's link and readings.
package com.sinocare.multicriteriasdk;

public interface MeterListener {
    void onLinkState(boolean connected);

    /** mmol: 血糖值 mmol/L；mark: 仪表的 "HI" / "LO" 标记，普通读数为 null */
    void onReading(float mmol, String mark);
}
