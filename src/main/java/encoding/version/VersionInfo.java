package encoding.version;

import app.checks.ArgChecks;

/**
 * Информация о версии
 */
public class VersionInfo {

    /** Запасное значение информации. */
    private static final String  INFO_UNAVAILABLE  = "UNAVAILABLE";


    /** The name of the package. */
    public final String name;

    /** The version information. */
    public final String version;

    /** The variant information. */
    public final String variant;

    /** The revision information. */
    public final String revision;

    /** Other information, appended after '@'. */
    public final String suffix;


    /**
     * Создание информации о версии.
     *
     * @param name      Идентификатор пакета
     * @param version   Версия
     * @param variant   Вариант
     * @param revision  Ревизия
     * @param suffix    Хвост
     */
    public VersionInfo ( final String name,

                         final String version,
                         final String variant,
                         final String revision,

                         final String suffix )
    {
        ArgChecks.checkNotNull(name, "Package identifier");

        this.name = name;

        // * Установка параметров

        // * Версия
        String ver = version;
        // Each null part becomes "UNAVAILABLE", so all fields are non-null and toString can call
        // length() on them without checks.
        if (ver == null)
        {
            ver = INFO_UNAVAILABLE;
        }
        // * Вариант
        String varia = variant;
        if (varia == null)
        {
            varia = INFO_UNAVAILABLE;
        }
        // * Ревизия
        String rev = revision;
        if (rev == null)
        {
            rev = INFO_UNAVAILABLE;
        }
        // * Хвост
        String suf = suffix;
        if (suf == null)
        {
            suf = INFO_UNAVAILABLE;
        }

        this.version  = ver;
        this.variant  = varia;
        this.revision = rev;
        this.suffix   = suf;

    }


    @Override
    public String toString ()
    {
        // The 20 extra chars cover "VersionInfo(" (12), three ':', ')' and '@', 17 in all, so the
        // builder never has to grow.
        final int bsiz = 20 +
                name.length() + version.length() + variant.length() +
                revision.length() + suffix.length() ;

        final StringBuilder bld = new StringBuilder(bsiz);
        bld.append("VersionInfo(");

        // * Version
        bld.append(name);
        bld.append(':');
        // The version is always printed; each later part equal to "UNAVAILABLE" is left out, even
        // when that text was passed in.
        bld.append(version);

        // * Variant
        if (!INFO_UNAVAILABLE.equals(variant))
        {
            bld.append(':');
            bld.append(variant);
        }

        // * Revision
        if (!INFO_UNAVAILABLE.equals(revision))
        {
            bld.append(':');
            bld.append(revision);
        }

        // The suffix goes after the closing parenthesis: name "core", version "1.2", revision
        // "r5", suffix "beta" give VersionInfo(core:1.2:r5)@beta.
        bld.append(')');

        // * Suffix
        if (!INFO_UNAVAILABLE.equals(suffix))
        {
            bld.append('@');
            bld.append(suffix);
        }

        return bld.toString();
    }


}
