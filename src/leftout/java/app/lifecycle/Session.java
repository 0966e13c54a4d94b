package app.lifecycle;

import androidx.lifecycle.v_2;
import session.SessionTarget;

public interface Session {
    boolean isActive();

    void close();

    /**
     * Connects the session to its target, event source, provider and camera callback.
     */
    void bind(SessionTarget target, v_2 screenEventSource, ResourceProvider producerFactory, CameraStateCallback outputSurface);

    void setEnabled(boolean enabled);

    void start();
}
