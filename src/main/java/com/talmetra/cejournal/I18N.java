/*
 * Message keys for the journal, each constant's name being its key in a resource bundle loaded
 * once for the default locale. value() returns the localized text, formatting parameters with
 * MessageFormat when given. When the bundle failed to load or lacks the key, the key is flagged
 * through I18Ncaf.flagText, and parameters are ignored.
 */
package com.talmetra.cejournal;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.corebounce.caf.I18Ncaf;

public enum I18N {

	/**
	 * param {0} The name of the file being converted.
	 */
	CONVERTING_fileName_TO_NEW_FORMAT,

	/**
	 * The version of the CityEngine journal is from a newer version of
	 * CityEngine.
	 */
	CEJ_VERSION_IS_TOO_NEW_FOR_THIS_CITYENGINE_VERSION_AND_CAN_NOT_BE_READ,

	CEJ_VERSION_IS_NEWER_THAN_THIS_CITYENGINE_VERSION_PROBLEMS_MIGHT_OCCUR,

	NEWCONTAINER_type_getName_id,

	/**
	 * param {0} containerId {1} member {2} member.getDeclaringClass().getName()
	 * {3} member.getName() {4} member.toString() {5} value.
	 */
	SETMEMBER_containerId_member_null_ERR_memberId_member_getDeclaringClass_getName_member_getName_toString_value,

	ERR_memberId;

	private static final ResourceBundle RESOURCE_BUNDLE = getBundle();

	static ResourceBundle getBundle() {
		try {
			return ResourceBundle.getBundle("I18N", Locale.getDefault(),
					new ResourceBundle.Control() {
						@Override
						public String toBundleName(String baseName, Locale locale) {
							// Prefixes the standard bundle name with the l10n folder, e.g. base
							// I18N in locale de_CH becomes OSGI-INF/l10n/I18N_de_CH.
							String bundle = super.toBundleName(baseName, locale);
							return new StringBuilder("OSGI-INF/l10n/").append(bundle)
									.toString();
						}
					});
		} catch (Throwable e) {
			// A load failure only prints the trace; the null result makes every value call use the
			// flagged fallback.
			e.printStackTrace();
		}
		return null;
	}

	public String value() {
		if (RESOURCE_BUNDLE != null && RESOURCE_BUNDLE.containsKey(toString()))
			return RESOURCE_BUNDLE.getString(toString());
		return I18Ncaf.flagText(toString());
	}

	public String value(Object... param) {
		if (RESOURCE_BUNDLE != null && RESOURCE_BUNDLE.containsKey(toString()))
			return MessageFormat.format(RESOURCE_BUNDLE.getString(toString()),
					param);
		return I18Ncaf.flagText(toString());
	}

};
