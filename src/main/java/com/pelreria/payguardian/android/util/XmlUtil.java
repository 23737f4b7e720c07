package com.pelreria.payguardian.android.util;

import android.util.Base64;

import com.pelreria.payguardian.android.exception.ErrorCode;
import com.pelreria.payguardian.android.exception.PayGuardianException;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * XML serializer utility. It serializes objects to XML strings, deserializes
 * objects from XML strings, and encodes and decodes strings in Base64.
 */
public class XmlUtil {

	private static XmlUtil _instance;
	
	private XmlUtil() {

	}

	public static synchronized XmlUtil getInstance() {
		if (_instance == null) {
			_instance = new XmlUtil();
		}

		return _instance;
	}

	/**
	 * Object serializer.
	 * 
	 * @param object
	 *            Object
	 * @return String
	 */
	public String serializerObject(Object object) {
		// A null object gives "" rather than an error. The bytes are decoded with the platform
		// default charset.
		String serializedString = "";
		Serializer serializer = new Persister();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			if (object != null) {
				serializer.write(object, byteArrayOutputStream);
				serializedString = byteArrayOutputStream.toString();
			}
			return serializedString;
		} catch (Exception e) {
			Log.e("serializerObject", e.getMessage());
			throw new PayGuardianException(
					ErrorCode.XML_SERIALIZTION_ERROR, e);
		}
	}

	/**
	 * Serialized string deserializer.
	 * 
	 * @param xmlObject
	 *            String
	 * @param genericType
	 *            Class<T>
	 * @return T
	 */
	public <T> T deserializerObject(String xmlObject, Class<T> genericType) {
		Serializer serializer = new Persister();
		try {
			if (xmlObject != null) {
				return serializer.read(genericType, xmlObject);
			}

		} catch (Exception e) {
			Log.e("deserializerObject", e.getMessage());
			throw new PayGuardianException(
					ErrorCode.XML_DESERIALIZTION_ERROR, e);
		}
		// Reached only for null input, so this error has no cause attached.
		throw new PayGuardianException(
				ErrorCode.XML_DESERIALIZTION_ERROR);
	}

	/**
	 * String value base64 encoder.
	 * 
	 * @param inputToEncode
	 *            String
	 * @return String
	 */
	public String encodeBase64(String inputToEncode) {
		if (inputToEncode != null) {
			try {
				// Uses the platform default charset. Base64.DEFAULT wraps lines and ends with a
				// newline, so "abc" encodes to "YWJj\n".
				byte[] textInBytes = inputToEncode.getBytes();
				return Base64.encodeToString(textInBytes, Base64.DEFAULT);

			} catch (Exception exception) {
				Log.e("encodeBase64", exception.getMessage());
				throw new PayGuardianException(
						ErrorCode.XML_BASE64_ENCODE_ERROR, exception);
			}
		} else {
			throw new PayGuardianException(
					ErrorCode.XML_BASE64_ENCODE_ERROR);
		}
	}

	/**
	 * String value base64 decoder.
	 * 
	 * @param inputToDecode
	 *            String
	 * @return String
	 */
	public String decodeBase64(String inputToDecode) {
		if (inputToDecode != null) {
			try {
				// Malformed input throws inside the try and is wrapped as XML_BASE64_DECODE_ERROR.
				byte[] decoded = Base64.decode(inputToDecode, Base64.DEFAULT);
				return new String(decoded);

			} catch (Exception exception) {
				Log.e("decodeBase64", exception.getMessage());
				throw new PayGuardianException(
						ErrorCode.XML_BASE64_DECODE_ERROR, exception);
			}
		} else {
			throw new PayGuardianException(
					ErrorCode.XML_BASE64_DECODE_ERROR);
		}

	}
	
	/**
	 * Extracts the value inside an XML tag.
	 * <p>
	 * 
	 * @param sourse
	 *            Source XML as string
	 * @param tag
	 *            The XML tag to find
	 * @param defaultValue
	 *            The default value to return if the tag is not found.
	 * @return The value of the tag or the default value.
	 */
	public static String retrieveFromXMLTag(String sourse, String tag,
			String defaultValue) {
		String startTag = "<" + tag + ">";
		String endTag = "</" + tag + ">";
		// Uses the first match of each tag. Tags with attributes are not matched. Example:
		// "<a>5</a>" with tag "a" gives "5". sourse must not be null. If the end tag comes before
		// the start tag, substring throws.
		int startIndx = sourse.indexOf(startTag);
		int endIndx = sourse.indexOf(endTag);
		if (startIndx == -1 || endIndx == -1)
			return defaultValue;
		String value = sourse.substring(startIndx + startTag.length(), endIndx);
		return value;
	}

}
