/*
 * Persists a single value of type T per settings context under one fixed key, with "context"
 * meaning a space key or the global context. The value is stored as an XStream XML string in SAL
 * PluginSettings. load reads the string and deserializes it. When nothing is stored, it falls back
 * to the subclass's getDefaultValue. When XStream or the cast fails, it logs the raw value at
 * debug level and rethrows wrapped in a RuntimeException. store first checks that the value, or
 * each key, value or element of a Map or Collection, is a simple type or a @Persistable class, and
 * only then serializes and writes it. Subclasses supply the default and may add XStream mappings
 * through doMapping, which runs during construction.
 */
package com.k15t.confluence.congree.commons;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPluginSettingsDaoHelper<T> {

    /**
     * The global-context methods pass this null as the settings key to createSettingsForKey,
     * unlike the per-space methods.
     */
    private static final String GLOBAL_CONTEXT_KEY = null;
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    private final String bandanaKey;
    private final boolean lookUp;
    private final XStream xStream;
    private final PluginSettingsFactory pluginSettingsFactory;

    public AbstractPluginSettingsDaoHelper(String bandanaKey, boolean lookUp, PluginSettingsFactory pluginSettingsFactory) {
        this.pluginSettingsFactory = pluginSettingsFactory;
        Validate.notEmpty(bandanaKey, "Banana key cannot be blank.");
        Validate.notNull(pluginSettingsFactory, "PluginSettingsFactory must not be null.");

        this.bandanaKey = bandanaKey;
        this.lookUp = lookUp;

        xStream = new XStream();
        // Class resolution during fromXML goes through the loader of the concrete subclass, so the
        // stored types are looked up among the plugin's classes.
        xStream.setClassLoader(this.getClass().getClassLoader());
        xStream.autodetectAnnotations(true);
        // XStream refuses every type it is not told to allow; the plugin's own types are allowed.
        xStream.allowTypesByWildcard(new String[] {"com.k15t.confluence.congree.**"});
        // This runs inside the superclass constructor, so an override executes before the
        // subclass's own fields are initialized. It must not depend on them.
        this.doMapping(xStream);
    }


    public T loadFromGlobalContext() {
        return load(GLOBAL_CONTEXT_KEY);
    }

    public T load(String spaceKey) {
        String bandanaValue = loadBandanaValue(spaceKey);
        try {
            // A null here means either no entry exists or the entry is not a String (see
            // loadBandanaValue). Both cases end in getDefaultValue below.
            if (bandanaValue != null) {
                Object o = xStream.fromXML(bandanaValue);
                return castUnchecked(o);
            }
        } catch (CannotResolveClassException e) {
            // The value is read again only to put it in the debug log. The same pattern applies to
            // the two catches below.
            debugBandanaValue(spaceKey, bandanaKey, loadBandanaValue(spaceKey));
            throw new RuntimeException("Could not resolve class from bandana (Context: '" + spaceKey + "', Key: '" + bandanaKey
                    + "'). Check log file.",
                e);
        } catch (ClassCastException e) {
            debugBandanaValue(spaceKey, bandanaKey, loadBandanaValue(spaceKey));
            throw new RuntimeException("Could not cast value from bandana (Context: '" + spaceKey + "', Key: '" + bandanaKey
                    + "'). Check log file.",
                e);
        } catch (ConversionException e) {
            debugBandanaValue(spaceKey, bandanaKey, loadBandanaValue(spaceKey));
            throw new RuntimeException("Could not convert value from bandana (Context: '" + spaceKey + "', Key: '" + bandanaKey
                    + "'). Check log file.",
                e);
        }
        return getDefaultValue();
    }

    @SuppressWarnings("unchecked")
    private T castUnchecked(Object o) {
        return (T) o;
    }

    protected String loadBandanaValue(String spaceKey) {
        PluginSettings spacePluginSettings = this.getSpacePluginSettings(spaceKey);
        Object xmlObj = spacePluginSettings.get(bandanaKey);
        // Non-String entries are treated as absent rather than as errors.
        return xmlObj instanceof String ? (String) xmlObj : null;
    }

    protected void debugBandanaValue(String spaceKey, String bandanaKey, String bandanaValue) {
        if (logger.isDebugEnabled()) {
            logger.debug("\n### Erroneous Bandana Value ########################\nSpace: " + spaceKey + "\nKey:   " + bandanaKey +
                "\nValue: \n" + bandanaValue + "\n####################################################\n");
        }
    }

    protected abstract T getDefaultValue();

    public void storeToGlobalContext(T value) {
        this.store(GLOBAL_CONTEXT_KEY, value);
    }

    public void store(String spaceKey, T value) {
        // Validation runs before serialization, so a rejected value leaves the stored entry
        // unchanged. Only one level is checked: a Map<String, Integer> passes, but a
        // List<java.util.Date> throws IllegalArgumentException, because Date is neither listed in
        // isSimpleType nor annotated with @Persistable.
        validate(value);

        String bandanaValue = xStream.toXML(value);
        this.storeValue(spaceKey, bandanaValue);
    }

    private void validate(Object value) {
        if (value instanceof Map) {
            this.validateMap((Map<?, ?>) value);
        } else if (value instanceof Collection) {
            this.validateCollection((Collection<?>) value);
        } else {
            this.validateObject(value);
        }
    }

    private void validateMap(Map<?, ?> value) {
        this.validateCollection(value.keySet());
        this.validateCollection(value.values());
    }

    private void validateCollection(Collection<?> value) {
        for (Object object : value) {
            this.validateObject(object);
        }
    }

    /**
     * A null value or element fails neither check cleanly. It reaches o.getClass() in
     * isAnnotatedAsPersistable and throws NullPointerException.
     */
    private void validateObject(Object value) {
        if (!isSimpleType(value) && !isAnnotatedAsPersistable(value)) {
            throw new IllegalArgumentException(
                "Object of type '" + value.getClass().getName() + "' is neither a simple type nor a persistable object; must be "
                    + "annotated with @" +
                    "Persistable!");
        }
    }

    private boolean isSimpleType(Object o) {
        return o instanceof String
            || o instanceof Boolean
            || o instanceof Integer
            || o instanceof Long
            || o instanceof Byte
            || o instanceof Short
            || o instanceof Float
            || o instanceof Double;
    }

    private boolean isAnnotatedAsPersistable(Object o) {
        return o.getClass().isAnnotationPresent(Persistable.class);
    }

    protected void storeValue(String spaceKey, String bandanaValue) {
        PluginSettings spacePluginSettings = this.getSpacePluginSettings(spaceKey);
        spacePluginSettings.put(bandanaKey, bandanaValue);
    }

    protected void removeFromGlobalContext() {
        this.remove(GLOBAL_CONTEXT_KEY);
    }

    protected void remove(String spaceKey) {
        PluginSettings spacePluginSettings = this.getSpacePluginSettings(spaceKey);
        spacePluginSettings.remove(bandanaKey);
    }

    /**
     * This is a no-op by default. Subclasses override it to register aliases or converters on the
     * shared XStream instance before any load or store.
     */
    protected void doMapping(XStream xstream) {
    }

    /**
     * A fresh settings view is created on every read, write and remove; no instance is cached
     * here.
     */
    private PluginSettings getSpacePluginSettings(String spaceKey) {
        return pluginSettingsFactory.createSettingsForKey(spaceKey);
    }

}
