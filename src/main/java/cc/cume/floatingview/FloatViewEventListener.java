package cc.cume.floatingview;

/**
 * Events of the floating view: a tap on it, its removal from the screen, and its close button.
 */
public interface FloatViewEventListener {

    void onClick(FloatingMagnetView floatingMagnetView);

    void onRemove(FloatingMagnetView floatingMagnetView);

    void onClose();
}
