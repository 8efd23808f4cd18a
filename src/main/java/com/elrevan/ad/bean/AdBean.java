/*
 * Holds a list of AdConfig entries and a list of ad positions. Each position pairs an id with an
 * int type. Only the config list has accessors, while position is read through the public field.
 */
package com.elrevan.ad.bean;

import java.util.List;

public class AdBean {
    public List<AdConfig> config;
    public List<Position> position ;

    public List<AdConfig> getConfig() {
        return config;
    }

    public void setConfig(List<AdConfig> config) {
        this.config = config;
    }


    /**
     * An inner (non-static) class, so each Position instance is tied to an enclosing AdBean.
     */
    public class Position{
        String positionId;
        int type;

        public String getPositionId() {
            return positionId;
        }

        public void setPositionId(String positionId) {
            this.positionId = positionId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
