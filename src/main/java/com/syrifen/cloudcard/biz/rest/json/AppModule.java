/*
 * Holds one home-page module parsed from JSON: a scope name and its list of apps. The snake_case
 * field and accessor names match the JSON keys, because fastjson binds by property name. Renaming
 * them would stop those keys from being filled.
 */
package com.syrifen.cloudcard.biz.rest.json;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * A module of the home page (its scope name) with its apps.
 */
public class AppModule {
    private String scope_name;
    /**
     * Stays null when the JSON has no scope_list.
     */
    private List<ScopeListBean> scope_list;

    public String getScope_name() {
        return scope_name;
    }

    public void setScope_name(String scope_name) {
        this.scope_name = scope_name;
    }

    public List<ScopeListBean> getScope_list() {
        return scope_list;
    }

    public void setScope_list(List<ScopeListBean> scope_list) {
        this.scope_list = scope_list;
    }

    /**
     * Holds one app entry of a module, with the same name-to-key matching as its parent.
     */
    public static class ScopeListBean {
        private String appid;
        private String name;
        private String url;
        private String icon;
        private String type;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // Prints the entry as fastjson JSON, which makes log output readable.
            return JSON.toJSONString(this);
        }
    }
}
