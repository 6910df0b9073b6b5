/*
 * Stand-in for the node platform: a column heading of a command's result.
 * Written from its callers in this project.
 */
package com.kabira.platform.management;

import com.tibco.ep.dtm.management.ColumnType;

public class ColumnInfo {
    private final String name;
    private final ColumnType type;
    private final String uniqueIdentifierParameter;

    private ColumnInfo(String name, ColumnType type, String uniqueIdentifierParameter) {
        this.name = name;
        this.type = type;
        this.uniqueIdentifierParameter = uniqueIdentifierParameter;
    }

    /**
     * @return Column name.
     */
    public String getName() {
        return name;
    }

    /**
     * Builds column definitions; reset clears it for the next one.
     */
    public static class Builder {
        private String name;
        private ColumnType type;
        private String uniqueIdentifierParameter;

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withType(ColumnType type) {
            this.type = type;
            return this;
        }

        /**
         * Names the command parameter that selects a single row by this column's value.
         */
        public Builder withUniqueIdentifierParameter(String parameterName) {
            this.uniqueIdentifierParameter = parameterName;
            return this;
        }

        public Builder reset() {
            name = null;
            type = null;
            uniqueIdentifierParameter = null;
            return this;
        }

        public ColumnInfo build() {
            return new ColumnInfo(name, type, uniqueIdentifierParameter);
        }
    }
}
