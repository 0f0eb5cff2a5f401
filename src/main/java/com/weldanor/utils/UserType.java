package com.weldanor.utils;

/**
 * Audience of the adverts. The ids match the stored userType values "1" and "2".
 */
public enum UserType {
    NO_TYPE(0),
    DOCTOR(1),
    PATIENT(2);

    private final int userTypeId;

    UserType(int userTypeId) {
        this.userTypeId = userTypeId;
    }

    public int getUserTypeId() {
        return userTypeId;
    }

    /**
     * An unknown id gives NO_TYPE.
     */
    public static UserType getUserTypeById(int userTypeId) {
        for (UserType userType : values()) {
            if (userType.userTypeId == userTypeId) return userType;
        }
        return NO_TYPE;
    }
}
