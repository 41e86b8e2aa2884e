/*
 * Holds a media type as a top-level type, a subtype and an optional suffix, each wrapped in
 * CaseInsensitiveString, and converts between these parts and text such as application/atom+xml.
 * The string constructor starts with all three parts built from null and lets parse() fill them
 * from a regular expression. equals and hashCode use the same three parts, and toString rebuilds
 * the text, leaving out blank parts.
 */
package com.lorvadex.utilities.media;

import com.lorvadex.utilities.HashCodes;
import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.data.CaseInsensitiveString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaType
{
    protected static final String  SUBTYPE_DELIMITER   = "/";
    protected static final String  SUFFIX_DELIMITER    = "+";
    /**
     * Example: application/atom+xml gives groups application, atom and xml; text gives text with
     * groups 2 and 3 null; a/b+c+d gives a, b and c+d, because the lazy groups stop at the first /
     * and the first + after it.
     */
    protected static final Pattern PARSE_PATTERN       = Pattern.compile("^(.+?)(?:" + SUBTYPE_DELIMITER + "(.+?)(?:\\" + SUFFIX_DELIMITER + "(.+))?)?$");

    // Fields
    protected CaseInsensitiveString _topLevelType;
    protected CaseInsensitiveString _subType;
    protected CaseInsensitiveString _suffix;

    // Constructors
    public MediaType(String mediaType)
    {
        // Every part starts out built from null, so a null, blank or unmatched input leaves all
        // three that way.
        this(null, null, null);
        parse(mediaType);
    }

    public MediaType(String topLevelType, String subType)
    {
        this(topLevelType, subType, null);
    }

    public MediaType(String topLevelType, String subType, String suffix)
    {
        _topLevelType = new CaseInsensitiveString(topLevelType);
        _subType = new CaseInsensitiveString(subType);
        _suffix = new CaseInsensitiveString(suffix);
    }

    // Public methods
    @Override
    public boolean equals(Object obj)
    {
        boolean isEqual = false;

        if (obj == null)
        {
            isEqual = false;
        }
        else if (this == obj)
        {
            isEqual = true;
        }
        else if (obj instanceof MediaType)
        {
            MediaType that = (MediaType) obj;
            // Parts are compared with CaseInsensitiveString.equals; null and objects that are not
            // MediaType give false.
            isEqual = _topLevelType.equals(that._topLevelType) && _subType.equals(that._subType) && _suffix.equals(that._suffix);
        }

        return (isEqual);
    }

    // Getters
    public String getTopLevelType()
    {
        return _topLevelType.toString();
    }

    public String getSubType()
    {
        return _subType.toString();
    }

    public String getSuffix()
    {
        return _suffix.toString();
    }

    @Override
    public int hashCode()
    {
        // Folds in the same three parts that equals compares, in a fixed order starting from seed
        // 17.
        int hash = HashCodes.hash(17, _topLevelType);
        hash = HashCodes.hash(hash, _subType);
        hash = HashCodes.hash(hash, _suffix);
        return hash;
    }

    // Helper methods
    protected void parse(String mediaType)
    {
        if (Strings.isNotNullOrWhitespace(mediaType))
        {
            // Trimmed so surrounding spaces do not end up in the parts; a string containing a line
            // break fails to match, because . does not match line terminators.
            mediaType = mediaType.trim();

            Matcher m = PARSE_PATTERN.matcher(mediaType);

            if (m.matches())
            {
                // groupCount is the pattern's number of groups, always 3, so both branches run; an
                // unmatched optional group yields null and that part is rebuilt from null.
                int groupCount = m.groupCount();
                String group;
                _topLevelType = new CaseInsensitiveString(m.group(1));

                if (groupCount > 1)
                {
                    group = m.group(2);
                    _subType = new CaseInsensitiveString(group);
                }

                if (groupCount > 2)
                {
                    group = m.group(3);
                    _suffix = new CaseInsensitiveString(group);
                }
            }
        }
    }

    // toString
    @Override
    public String toString()
    {
        String topLevelType = Objects.safeToString(_topLevelType);
        String subType = Objects.safeToString(_subType);
        String suffix = Objects.safeToString(_suffix);
        String fullType = topLevelType;

        // A blank subtype is dropped, but the suffix is still appended, so parts x, blank and y
        // give x+y.
        if (Strings.isNotNullOrWhitespace(subType))
        {
            fullType += SUBTYPE_DELIMITER + subType;
        }

        if (Strings.isNotNullOrWhitespace(suffix))
        {
            fullType += SUFFIX_DELIMITER + suffix;
        }

        return (fullType);
    }
}
