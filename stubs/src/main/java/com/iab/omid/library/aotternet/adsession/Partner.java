// Stand-in for the IAB OM SDK partner build (not on any public registry):
// the integration partner (name and version) that every ad session context names.
package com.iab.omid.library.aotternet.adsession;

public final class Partner {

    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /** Name and version must be non-blank, else IllegalArgumentException. */
    public static Partner createPartner(String name, String version) {
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException("Partner name is empty");
        }
        if (version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("Partner version is empty");
        }
        return new Partner(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
