/*
 * Encodes a string to bytes in a named charset. A null or empty charset name and an unsupported
 * charset raise IllegalArgumentException; the string itself goes through ArgChecks.checkNotNull
 * first.
 */
package encoding.version;

import app.checks.ArgChecks;

import java.io.UnsupportedEncodingException;

/**
 * Кодировщик строк в массив байт
 */
public abstract class ByteEncoding {

    public static byte[] toBytes ( final String s , final String charset )
    {
        ArgChecks.checkNotNull(s, "Input");
        if (charset == null)
        {
            throw new IllegalArgumentException("Charset may not be null");
        }
        if (ArgChecks.isEmpty(charset))
        {
            throw new IllegalArgumentException("Charset may not be empty");
        }
        try
        {
            return s.getBytes(charset);
        }
        catch (final UnsupportedEncodingException e)
        {
            // The checked UnsupportedEncodingException is wrapped unchecked, keeping it as the
            // cause.
            throw new IllegalArgumentException("Unsupported charset: " + charset, e);
        }
    }

}
