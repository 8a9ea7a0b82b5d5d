/*
 * Callback contract for channel clicks, which receive a ChannelSelectInfo, and for showing a
 * channel from a Bundle.
 */
package com.alvetro.niuwa.module.interfaces;

import android.os.Bundle;

public interface IChannelActionListener {

    void onChnItemClicked(ChannelSelectInfo info);

    void showChannel(Bundle bundle);
}
