package co.evrato.fancompanion.device;

import android.os.CountDownTimer;

import org.robolectric.annotation.Implements;

/**
 * The device's timers run: Robolectric's own CountDownTimer shadow ticks once and stops. Listed in
 * robolectric.properties, this shadow puts nothing in place of the framework's code, so a CountDownTimer ticks on
 * the main looper as the device's clock goes on (Device.waitSeconds).
 */
@Implements(CountDownTimer.class)
public class RealCountDownTimer {
}
