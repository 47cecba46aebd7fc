package com.lansatra.console.view;

import com.lansatra.console.application.AbstractPanel;

/**
 * Base class for all different aspect view classes. Extends AbstractPanel and
 * inherits most of its functionality. <br><br> It is up to subclasses to
 * decide what model they want to use. This gives more freedom for
 * implementations.
 */
public abstract class AbstractAspectView extends AbstractPanel {

}
