/*
 * Holds the parsed subtags of a language tag and rebuilds them as strings. createValue joins each
 * part's getValue with hyphens in the order primary language, extended languages, script, region,
 * variants, extension, private use. createPreferedValue keeps that order but uses
 * getPreferredValue, skipping reset extended languages and a script equal to the primary
 * language's suppress script. createDisplayName joins descriptions as "Primary (a, b, c)". All
 * three read the primary language without a null check, so it must be set before any of them is
 * called.
 */
package com.apple.jingle.locale.impl;

import com.apple.jingle.locale.Code;
import com.apple.jingle.locale.ExtendedLanguageCode;
import com.apple.jingle.locale.ExtensionCode;
import com.apple.jingle.locale.PrimaryLanguageCode;
import com.apple.jingle.locale.PrivateUseCode;
import com.apple.jingle.locale.RegionCode;
import com.apple.jingle.locale.ScriptCode;
import com.apple.jingle.locale.VariantCode;

import java.io.Serializable;

public class BCP47TagComponents implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * A null field means the subtag is absent, and each writer below then adds nothing for it;
	 * only the primary language is dereferenced unchecked.
	 */
	private PrimaryLanguageCode primaryLanguageCode = null;
	private ExtendedLanguageCode extendedLanguageCodes[] = null;
	private ScriptCode scriptCode = null;
	private VariantCode variantCodes [] = null;
	private RegionCode regionCode = null;
	private ExtensionCode extensionCode = null;
	private PrivateUseCode privateUseCode = null;
	
	/**
	 * The arrays are stored by reference and the getters return that same reference, so changes
	 * made by the caller later show up in every generated string.
	 */
	public BCP47TagComponents(PrimaryLanguageCode primaryLanguageCode, ExtendedLanguageCode[] extendedLanguageCodes,
			ScriptCode scriptCode, RegionCode regionCode, VariantCode[] variantCodes, ExtensionCode extensionCode,
			PrivateUseCode privateUseCode) {
		this.primaryLanguageCode = primaryLanguageCode;
		this.extendedLanguageCodes = extendedLanguageCodes;
		this.scriptCode = scriptCode;
		this.regionCode = regionCode;
		this.variantCodes = variantCodes;
		this.extensionCode = extensionCode;
		this.privateUseCode = privateUseCode;

	}

	public PrimaryLanguageCode getPrimaryLanguageCode() {
		return primaryLanguageCode;
	}

	public ExtendedLanguageCode[] getExtendedLanguageCodes() {
		return extendedLanguageCodes;
	}

	public ScriptCode getScriptCode() {
		return scriptCode;
	}

	public VariantCode[] getVariantCodes() {
		return variantCodes;
	}

	public RegionCode getRegionCode() {
		return regionCode;
	}

	public ExtensionCode getExtensionCode() {
		return extensionCode;
	}

	public PrivateUseCode getPrivateUseCode() {
		return privateUseCode;
	}
	/**
	 * Example: primary "en", a script whose preferred value "Latn" equals the primary language's
	 * suppress script, and region "US" produce "en-US", because the script is dropped.
	 */
	public String createPreferedValue() {
		StringBuilder stringBuilder = new StringBuilder();
		createPreferredPrimaryLanguageCode(stringBuilder);
		createPreferredExtendedLanguageCodes(stringBuilder);
		createPreferredScriptCode(stringBuilder);
		createPreferredRegionCode(stringBuilder);
		createPreferredVariantCodes(stringBuilder);
		createExtensionSubtag(stringBuilder);
		createPrivateUseSubtag(stringBuilder);
		return stringBuilder.toString();
	}
	private void createPrivateUseSubtag(StringBuilder stringBuilder) {
		// Both the code object and its preferred value are checked, so a code whose preferred
		// value is null adds neither a hyphen nor text.
		String privateUseSubtag = getPrivateUseCode()!=null?getPrivateUseCode().getPreferredValue():null;
		if(privateUseSubtag!=null) {
			stringBuilder.append("-");
			stringBuilder.append(privateUseSubtag);
		}
	}
	private void createExtensionSubtag(StringBuilder stringBuilder) {
		// createValue also calls this method, so the extension and private-use parts are written
		// with preferred values in both outputs.
		String extensionSubtag = getExtensionCode()!=null?getExtensionCode().getPreferredValue():null;
		if(extensionSubtag!=null) {
			stringBuilder.append("-");
			stringBuilder.append(extensionSubtag);
		}
	}
	private void createPreferredVariantCodes(StringBuilder stringBuilder) {
		if(getVariantCodes() !=null) {
			for(Code code:getVariantCodes()) {
				stringBuilder.append("-");
				stringBuilder.append(code.getPreferredValue());
			}
			
		}
	}
	private void createPreferredRegionCode(StringBuilder stringBuilder) {
		if(getRegionCode() !=null) {
			stringBuilder.append("-");
			stringBuilder.append(getRegionCode().getPreferredValue());
		}
	}
	private void createPreferredScriptCode(StringBuilder stringBuilder) {
		if(getScriptCode() !=null) {
			// If the suppress script is null, equals returns false and the script is written; a
			// null preferred value is never written.
			String suppressScript = getPrimaryLanguageCode().getSuppressScript();
			String scriptTag = getScriptCode().getPreferredValue();
			if(scriptTag!=null && !scriptTag.equals(suppressScript)) {
				stringBuilder.append("-");
				stringBuilder.append(scriptTag);
			}
		}
	}
	private void createPreferredExtendedLanguageCodes(StringBuilder stringBuilder) {
		if(getExtendedLanguageCodes()!=null) {
			for(Code code:getExtendedLanguageCodes()) {
				// Reset extended language codes are left out here, while
				// createExtendedLanguageCodes writes every entry.
				if(!code.isReset()) {
					stringBuilder.append("-");
					stringBuilder.append(code.getPreferredValue());
				}
			}
		}
		
	}
	private void createPreferredPrimaryLanguageCode(StringBuilder stringBuilder) {
		stringBuilder.append(getPrimaryLanguageCode().getPreferredValue());
	}
	/**
	 * Unlike createPreferedValue, this writes the script and every extended language code as
	 * given, with no reset or suppress-script filtering.
	 */
	public String createValue() {
		StringBuilder stringBuilder = new  StringBuilder();
		createPrimaryLanguageCode(stringBuilder);
		createExtendedLanguageCodes(stringBuilder);
		createScriptCode(stringBuilder);
		createRegionCode(stringBuilder);
		createVariantCodes(stringBuilder);
		createExtensionSubtag(stringBuilder);
		createPrivateUseSubtag(stringBuilder);
		return stringBuilder.toString();
	}
	private void createPrimaryLanguageCode(StringBuilder stringBuilder) {
		stringBuilder.append(getPrimaryLanguageCode().getValue());
	}
	private void createExtendedLanguageCodes(StringBuilder stringBuilder) {
		if(getExtendedLanguageCodes()!=null) {
			for(Code code:getExtendedLanguageCodes()) {
				stringBuilder.append("-");
				stringBuilder.append(code.getValue());
			}
		}
	}
	private void createScriptCode(StringBuilder stringBuilder) {
		if(getScriptCode() !=null) {
			String scriptTag = getScriptCode().getValue();
			stringBuilder.append("-");
			stringBuilder.append(scriptTag);
		}
	}
	private void createRegionCode(StringBuilder stringBuilder) {
		if(getRegionCode() !=null) {
			stringBuilder.append("-");
			stringBuilder.append(getRegionCode().getValue());
		}
	}
	private void createVariantCodes(StringBuilder stringBuilder) {
		if(getVariantCodes() !=null) {
			for(Code code:getVariantCodes()) {
				stringBuilder.append("-");
				stringBuilder.append(code.getValue());
			}
		}
	}
	/**
	 * Example: description "Chinese", one reset extended language, script "Simplified" and region
	 * "China" give "Chinese (Simplified, China)". The extension and private-use parts are not
	 * included.
	 */
	public String createDisplayName() {
		StringBuilder stringBuilder = new  StringBuilder().append(getPrimaryLanguageCode().getDescription());
		// openParanthesNeeded stays true until a part opens " ("; lastCommaNeeded records that a
		// part has been written inside the parentheses, so the next part starts with ", ".
		boolean lastCommaNeeded = false; 
		boolean first = true;
		boolean openParanthesNeeded = true; 
		final String open_paren = " ("; 
		final String comma = ", "; 
		final String close_paren = ")"; 
		// The parenthesis opens with the first extlang that is not reset.
		if(extendedLanguageCodes!=null) {
			first = true; 
			for(Code code: extendedLanguageCodes) {
				if(!code.isReset()) {
					if(first) {
						first = false;
						stringBuilder.append(open_paren); 
						openParanthesNeeded = false; 
					} else {
						stringBuilder.append(comma); 
					}
					if(code.getDescription()!=null) {
						stringBuilder.append(code.getDescription());
					} 
					// This is set even when the description is null, so the next part still gets a
					// leading comma after the empty slot.
					lastCommaNeeded = true; 
				}
			}
		} 
		if(scriptCode!=null) {
			if(openParanthesNeeded) { 
				stringBuilder.append(open_paren); 
				openParanthesNeeded = false; 
			} else if(lastCommaNeeded) {
				stringBuilder.append(comma); 
			}
			stringBuilder.append(scriptCode.getDescription()); 
			lastCommaNeeded = true; 
		}
		if(regionCode!=null) {
			if(openParanthesNeeded) { 
				stringBuilder.append(open_paren); 
				openParanthesNeeded = false; 
			} else if(lastCommaNeeded) {
				stringBuilder.append(comma); 
			}
			stringBuilder.append(regionCode.getDescription()); 
			lastCommaNeeded = true; 
		}
		// The separator is written once before the loop, so the first non-reset variant adds no
		// comma of its own. The later ones are separated by ", ".
		if(variantCodes!=null) {
			if(openParanthesNeeded) { 
				stringBuilder.append(open_paren); 
				openParanthesNeeded = false; 
			} else if(lastCommaNeeded) {
				stringBuilder.append(comma); 
			}
			first = true; 
			for(Code code: variantCodes) {
				if(!code.isReset()) {
					if(first) {
						first = false;
					} else {
						stringBuilder.append(comma); 
					}
					if(code.getDescription()!=null) {
						stringBuilder.append(code.getDescription());
					} 
					lastCommaNeeded = true; 
				}
			}
			
		} 
		// Closing only when something opened the parenthesis keeps a bare primary language, such
		// as "English", without brackets.
		if(!openParanthesNeeded) {//check if we opened a paranthesis - we insert the last one in this case
			stringBuilder.append(close_paren); 
		}
		return stringBuilder.toString();
	}

}
