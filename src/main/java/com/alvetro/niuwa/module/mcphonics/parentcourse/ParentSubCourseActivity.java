/*
 * A web activity for a parent sub-course that reads the "id", "typ" and ticket extras sent by
 * ParentCourseDetailAdapter. When the page triggers brideGoBack, it posts a TicketEvent with code
 * 4131 carrying the ticket on RxBus, so subscribers elsewhere can react to the return.
 */
package com.alvetro.niuwa.module.mcphonics.parentcourse;

import android.content.Intent;
import android.os.Bundle;

import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.TicketEvent;
import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

/**
 * 亲子课程
 */
public class ParentSubCourseActivity extends InternalWebActivity {
    private String typ;
    private String id;
    private McPcSubTaskTicket mcPcSubTaskTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
            typ = intent.getStringExtra("typ");
            // The ticket is null when the sender had no lesson, because the adapter attaches it
            // only in that case.
            mcPcSubTaskTicket = (McPcSubTaskTicket) getIntent().getSerializableExtra("mc_pc_sub_task_ticket");
        }
    }

    @Override
    public void brideGoBack() {
        super.brideGoBack();
        // Posted after the parent's back handling has run; the ticket may be null.
        RxBus.getInstance().post(new TicketEvent(4131, mcPcSubTaskTicket));
    }
}
