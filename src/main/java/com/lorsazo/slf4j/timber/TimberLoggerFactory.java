package com.lorsazo.slf4j.timber;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Gives slf4j, through org.slf4j.impl.StaticLoggerBinder, one TimberLoggerAdapter per logger name.
 */
public class TimberLoggerFactory implements ILoggerFactory {

    private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<>();

    @Override
    public Logger getLogger(final String name) {
        // Names already seen return here without making an adapter.
        final Logger logger = loggers.get(name);
        if (logger != null) {
            return logger;
        }
        final Logger created = new TimberLoggerAdapter(name);
        // Two threads may both make an adapter; putIfAbsent keeps the first, so all callers get
        // one logger per name.
        final Logger earlier = loggers.putIfAbsent(name, created);
        return earlier != null ? earlier : created;
    }
}
