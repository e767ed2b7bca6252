package org.jivesoftware.smack.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement (stubs/) for the forked Smack 3.x client: the extension providers by element name
 * and namespace, used when stanzas are parsed.
 */
public class ProviderManager {

	private static final ProviderManager instance = new ProviderManager();

	public static ProviderManager getInstance() {
		return instance;
	}

	private final Map<String, Object> mExtensionProviders = new ConcurrentHashMap<String, Object>();

	/** provider is a PacketExtensionProvider. */
	public void addExtensionProvider(String elementName, String namespace, Object provider) {
		mExtensionProviders.put(key(elementName, namespace), provider);
	}

	public Object getExtensionProvider(String elementName, String namespace) {
		return mExtensionProviders.get(key(elementName, namespace));
	}

	private static String key(String elementName, String namespace) {
		return elementName + "#" + (namespace == null ? "" : namespace);
	}
}
