package org.slf4j.impl;

import com.lorsazo.slf4j.timber.TimberLoggerFactory;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * The binding that slf4j-api 1.7 looks up by this name: its loggers are TimberLoggerAdapters, so
 * slf4j logging goes to Timber.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {

    /**
     * The one binder of the process; slf4j reaches it only through getSingleton().
     */
    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    /** The slf4j API version this binding is compiled for; slf4j checks it at its start. */
    public static String REQUESTED_API_VERSION = "1.7.36";

    /**
     * Made once with the binder, so every getLoggerFactory() call hands out this same factory.
     */
    private final ILoggerFactory loggerFactory = new TimberLoggerFactory();

    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    @Override
    public String getLoggerFactoryClassStr() {
        return TimberLoggerFactory.class.getName();
    }
}
