/*
 * Event carrying a ticketType code and, through the second constructor, a subtask ticket; the
 * one-argument form leaves ticket null.
 */
package com.alvetro.niuwa.logic.bus.event;

import com.alvetro.niuwa.module.mcphonics.detail.Model.McPcSubTaskTicket;

/**
 * 子任务事件,可携带子任务票据
 */

public class TicketEvent extends BaseEvent {

    /**
     * Kept apart from the inherited eventType, which neither constructor sets, so it stays 0.
     */
    public int ticketType;

    public McPcSubTaskTicket ticket;

    public TicketEvent(int ticketType) {
        this.ticketType = ticketType;
    }

    public TicketEvent(int ticketType, McPcSubTaskTicket ticket) {
        this.ticketType = ticketType;
        this.ticket = ticket;
    }

    public int getTicketType() {
        return ticketType;
    }

    public McPcSubTaskTicket getTicket() {
        return ticket;
    }
}
