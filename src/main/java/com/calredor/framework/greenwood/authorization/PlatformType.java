package com.calredor.framework.greenwood.authorization;

/**
 * Сборник используемых платформ для авторизации
 */
public enum PlatformType {
    /**
     * These names are stored in preferences. Renaming one makes saved values read back as UNKNOWN.
     */
    UNKNOWN("unknown"),
    VK("vk"),
    FB("fb"),
    ST("st");

    String mName;

    private PlatformType(String name) {
        mName = name;
    }

    /**
     * @return Какой тип имеет этот экземпляр
     */
    public final String getName() {
        return mName;
    }

    /**
     * Возвращает тип приложения по его имени
     *
     * @param name имя типа, по которому нужно получить тип
     * @return по имени
     */
    public static PlatformType getTypeByName(String name) {
        // A null or unmatched name yields UNKNOWN, and so does "unknown" itself.
        for (PlatformType type : values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // Returns the stored name, for example "fb" for FB, as shown in the debug info.
        return mName;
    }
}
