/*
 * Plain poll that differs from PollFragment only in naming the "Swipe" component.
 */
package co.evrato.fancompanion.react.ui.elements;

public class SwiperFragment extends PollFragment {
    @Override
    public String getMainComponentName() {
        return "Swipe";
    }
}
