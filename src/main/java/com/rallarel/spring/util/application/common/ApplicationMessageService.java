/*
 * Looks up text for message keys through the injected MessageSource. It always uses the locale
 * that LocaleContextHolder binds to the current thread, so the locale of the current request
 * decides the language.
 */
package com.rallarel.spring.util.application.common;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Resolves message keys in the current locale.
 */
@Service
public class ApplicationMessageService {

    @Autowired
    private MessageSource messageSource;

    public String getMessage(final String key) {
        // No arguments are substituted here. For an unknown key, Spring's MessageSource throws
        // NoSuchMessageException.
        return messageSource.getMessage(key, null, LocaleContextHolder.getLocale());
    }

    /**
     * An unknown key gives the default message instead of failing.
     */
    public String getMessage(final String key, final String defaultMessage) {
        return messageSource.getMessage(key, null, defaultMessage, LocaleContextHolder.getLocale());
    }

    public String getMessage(final String key, final Object[] args) {
        // The args fill placeholders such as {0} and {1} in the resolved text, in array order.
        return messageSource.getMessage(key, args, LocaleContextHolder.getLocale());
    }
}
