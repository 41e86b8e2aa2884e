package com.lorvadex.utilities.net;

import java.util.regex.Pattern;

/**
 * Recognizes IP address literals: IPv4 ("127.0.0.1") and IPv6 ("::1"), the latter also in the
 * brackets a URL puts around it ("[::1]").
 */
public final class IpAddressParser {
    /**
     * Matches 0 to 255 without leading zeros: 250–255, 200–249, 100–199, then 0–99.
     */
    protected static final String IPV4_OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    protected static final Pattern IPV4_PATTERN = Pattern.compile("^(" + IPV4_OCTET + "\\.){3}" + IPV4_OCTET + "$");
    protected static final String IPV6_GROUP = "[0-9a-fA-F]{1,4}";
    /**
     * Zero or more IPv6 groups joined by ":".
     */
    protected static final Pattern IPV6_GROUPS_PATTERN = Pattern.compile("^(" + IPV6_GROUP + "(:" + IPV6_GROUP + ")*)?$");
    protected static final String IPV6_COMPRESSION = "::";

    private IpAddressParser() {
    }

    public static boolean isValidAddress(String address) {
        if (address == null) {
            return false;
        }

        // Brackets may hold only IPv6, so a bracketed IPv4 address is rejected.
        if (address.startsWith("[") && address.endsWith("]")) {
            return isValidIpv6Address(address.substring(1, address.length() - 1));
        }

        return IPV4_PATTERN.matcher(address).matches() || isValidIpv6Address(address);
    }

    /**
     * Eight groups of up to four hex digits, the last two of which may be written as an IPv4
     * address; one "::" may stand for one or more groups of zeros.
     */
    protected static boolean isValidIpv6Address(String address) {
        // A limit of -1 keeps empty strings at the ends, so "::1" splits into "" and "1". More
        // than one "::" gives three or more sides.
        String[] sides = address.split(IPV6_COMPRESSION, -1);
        if (sides.length > 2) {
            return false;
        }

        int groupCount = 0;
        for (int i = 0; i < sides.length; i++) {
            String side = sides[i];
            // An embedded IPv4 address may only end the address, so only the last side is checked
            // for one.
            if (i == sides.length - 1 && side.indexOf('.') >= 0) {
                int ipv4Start = side.lastIndexOf(':') + 1;
                if (!IPV4_PATTERN.matcher(side.substring(ipv4Start)).matches()) {
                    return false;
                }
                // Drops the ":" before the IPv4 part. Math.max gives 0 when the side is only the
                // IPv4 address.
                side = side.substring(0, Math.max(ipv4Start - 1, 0));
                // The 32-bit IPv4 part takes the place of two 16-bit groups.
                groupCount += 2;
            }

            if (!IPV6_GROUPS_PATTERN.matcher(side).matches()) {
                return false;
            }
            groupCount += side.isEmpty() ? 0 : side.split(":").length;
        }

        // A "::" must stand for at least one group, so fewer than eight may be written. For
        // example, "1:2:3:4:5:6:7::" writes seven.
        return sides.length == 2 ? groupCount < 8 : groupCount == 8;
    }
}
