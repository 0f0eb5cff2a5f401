/*
 * Maps a role name string to one of seven constants. Each constant holds that name and an accepted
 * flag, which is true only for PATIENT. getUserTypeByName does a linear, exact, case-sensitive
 * match and falls back to OTHER, whose name is empty, for unknown or null input.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

public enum UserType {
    DOCTOR("lekarz", false),
    NURSE("pielęgniarka", false),
    REGISTRATION("rejestracja", false),
    DIRECTOR("dyrektor", false),
    PATIENT("pacjent", true),
    THERAPIST("terapeuta", false),
    OTHER("", false);

    private final String name;
    private boolean accepted;

    UserType(String name, boolean accepted) {
        this.name = name;
        this.accepted = accepted;
    }

    public static UserType getUserTypeByName(String name) {
        for (UserType userType : UserType.values()) {
            if (userType.getName().equals(name)) return userType;
        }
        return OTHER;
    }

    public String getName() {
        return name;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
