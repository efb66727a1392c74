package com.obnovex.cloudplayer.corelibrary.entity;

/**
 * Answer of the parameter check: result 0 means valid, data.player is the player setting.
 */
public class CheckParamsEntity {

    private int result;
    private String msg;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private PlayerConfigEntity.PlayerConfig player;

        public PlayerConfigEntity.PlayerConfig getPlayer() {
            return player;
        }
    }
}
