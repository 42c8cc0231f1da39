package top.defaults.colorpicker;

/** Stand-in for top.defaults colorpicker's ColorObserver: told each colour the picker shows. */
public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
