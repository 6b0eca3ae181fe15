// Stand-in for the Papyrus modeller (host program): the services of an open model, by type.
package org.eclipse.papyrus.infra.core.services;

import java.util.HashMap;
import java.util.Map;

public class ServicesRegistry {
    private final Map<Class<?>, Object> services = new HashMap<>();

    public void add(Class<?> key, Object service) {
        services.put(key, service);
    }

    public Object getService(Class<?> key) throws ServiceException {
        Object service = services.get(key);
        if (service == null) {
            throw new ServiceException("No service registered for " + key.getName());
        }
        return service;
    }
}
