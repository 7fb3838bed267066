/*
 * Serves LoginResource as the only resource class of this JAX-RS application, below the
 * webresources path.
 */
package rest;

import java.util.Collections;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * Registers the REST resources under webresources
 *
 */
@ApplicationPath("webresources")
public class ApplicationConfig extends Application {

    @Override
    public Set<Class<?>> getClasses() {
        // Resource classes left out of this set are not served.
        return Collections.singleton(LoginResource.class);
    }
}
