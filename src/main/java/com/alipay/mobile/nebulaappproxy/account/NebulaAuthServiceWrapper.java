/*
 * Reports the current user's login state, account fields and authentication prompt through static
 * methods that pick a source on every call. Outside the Inside environment, the getters ask the
 * framework AuthService, found by interface name. The login, user id, nick, avatar and login id
 * getters instead go through H5ProcessProxy when running in a tiny-app process. Inside, every
 * method delegates to the registered InsideUserInfoProvider, and when none is registered it
 * returns a fixed value. Nothing is cached, so each call repeats these lookups.
 */
package com.alipay.mobile.nebulaappproxy.account;

import android.os.Bundle;

import com.alipay.mobile.framework.service.ext.security.AuthService;
import com.alipay.mobile.framework.service.ext.security.bean.UserInfo;
import com.alipay.mobile.nebula.provider.InsideUserInfoProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.util.InsideUtils;
import com.alipay.mobile.nebulaappproxy.ipc.H5ProcessProxy;

public class NebulaAuthServiceWrapper {

    /**
     * The class has no instance fields and every method is static, so this singleton carries no
     * state.
     */
    private static final NebulaAuthServiceWrapper instance = new NebulaAuthServiceWrapper();

    public static NebulaAuthServiceWrapper getInstance() {
        return instance;
    }

    private NebulaAuthServiceWrapper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getAuthService() {
        if (!InsideUtils.isInside()) {
            return (T) H5Utils.findServiceByInterface(AuthService.class.getName());
        }
        return (T) new Object();
    }

    public static boolean isLogin2() {
        if (!InsideUtils.isInside()) {
            // In a tiny-app process the answer comes through H5ProcessProxy instead of a local
            // service lookup.
            if (H5Utils.isInTinyProcess()) {
                return H5ProcessProxy.isLogin();
            } else {
                com.alipay.mobile.framework.service.ext.security.AuthService authService = (com.alipay.mobile.framework.service.ext.security.AuthService) H5Utils
                        .findServiceByInterface(AuthService.class.getName());
                // A missing AuthService counts as not logged in.
                return authService != null && authService.isLogin();
            }
        } else {
            // getUserInfoProvider is called twice here, and each call repeats the provider lookup.
            // If no provider is registered, the user is treated as logged in.
            if (getUserInfoProvider() != null) {
                return getUserInfoProvider().isLogin();
            } else {
                return true;
            }
        }
    }

    public static String getUserId2() {
        if (!InsideUtils.isInside()) {
            if (H5Utils.isInTinyProcess()) {
                return H5ProcessProxy.getUserId();
            } else {
                com.alipay.mobile.framework.service.ext.security.AuthService authService = (com.alipay.mobile.framework.service.ext.security.AuthService) H5Utils
                        .findServiceByInterface(AuthService.class.getName());
                // Yields null when either the service or its UserInfo is missing; getUserInfo is
                // called up to twice, once for the check and once for the read.
                return authService != null && authService.getUserInfo() != null ? authService.getUserInfo().getUserId() : null;
            }
        } else {
            if (getUserInfoProvider() != null) {
                return getUserInfoProvider().getUserId();
            } else {
                // Inside with no provider, the result is an empty string, whereas the outside
                // branches yield null.
                return "";
            }
        }
    }

    public static String getNick2() {
        if (!InsideUtils.isInside()) {
            if (H5Utils.isInTinyProcess()) {
                return H5ProcessProxy.getNick();
            } else {
                com.alipay.mobile.framework.service.ext.security.AuthService authService = (com.alipay.mobile.framework.service.ext.security.AuthService) H5Utils
                        .findServiceByInterface(AuthService.class.getName());
                return authService != null && authService.getUserInfo() != null ? authService.getUserInfo().getNick() : null;
            }
        } else {
            if (getUserInfoProvider() != null) {
                return getUserInfoProvider().getNick();
            } else {
                // Without a provider, the nick is the literal "nickName" rather than null.
                return "nickName";
            }
        }
    }

    public static String getUserAvatar2() {
        if (!InsideUtils.isInside()) {
            if (H5Utils.isInTinyProcess()) {
                return H5ProcessProxy.getUserAvatar();
            } else {
                com.alipay.mobile.framework.service.ext.security.AuthService authService = (com.alipay.mobile.framework.service.ext.security.AuthService) H5Utils
                        .findServiceByInterface(AuthService.class.getName());
                return authService != null && authService.getUserInfo() != null ? authService.getUserInfo().getUserAvatar() : null;
            }
        } else {
            if (getUserInfoProvider() != null) {
                return getUserInfoProvider().getUserAvatar();
            } else {
                // Without a provider, the avatar is the literal "userAvatar".
                return "userAvatar";
            }
        }
    }

    public static String getLoginToken2() {
        // Unlike most getters, this one has no tiny-process branch, so it always asks AuthService
        // when outside Inside.
        if (!InsideUtils.isInside()) {
            com.alipay.mobile.framework.service.ext.security.AuthService authService = (com.alipay.mobile.framework.service.ext.security.AuthService) H5Utils
                    .findServiceByInterface(AuthService.class.getName());
            // UserInfo is read once into a local, so the null check and the token read use the
            // same object.
            UserInfo info = authService != null ? authService.getUserInfo() : null;
            return info != null ? info.getLoginToken() : null;
        } else {
            if (getUserInfoProvider() != null) {
                return getUserInfoProvider().getLoginToken();
            } else {
                // Without a provider, the literal "loginToken" is returned.
                return "loginToken";
            }
        }
    }

    public static String getLoginId2() {
        if (!InsideUtils.isInside()) {
            if (H5Utils.isInTinyProcess()) {
                return H5ProcessProxy.getLoginId();
            } else {
                com.alipay.mobile.framework.service.ext.security.AuthService authService = (com.alipay.mobile.framework.service.ext.security.AuthService) H5Utils
                        .findServiceByInterface(AuthService.class.getName());
                UserInfo info = authService != null ? authService.getUserInfo() : null;
                // The login id is taken from UserInfo's getLogonId.
                return info != null ? info.getLogonId() : null;
            }
        } else {
            if (getUserInfoProvider() != null) {
                return getUserInfoProvider().getLoginId();
            } else {
                // Without a provider, the literal "loginId" is returned.
                return "loginId";
            }
        }
    }

    public static String getExternToken() {
        if (!InsideUtils.isInside()) {
            // Like getLoginToken2, this ignores the tiny-process case and reads the extern token
            // from AuthService's UserInfo.
            com.alipay.mobile.framework.service.ext.security.AuthService authService = (com.alipay.mobile.framework.service.ext.security.AuthService) H5Utils
                    .findServiceByInterface(AuthService.class.getName());
            UserInfo info = authService != null ? authService.getUserInfo() : null;
            return info != null ? info.getExtern_token() : null;
        } else {
            if (getUserInfoProvider() != null) {
                return getUserInfoProvider().getExtern_token();
            } else {
                // Without a provider, the literal "externToken" is returned.
                return "externToken";
            }
        }
    }

    /**
     * 弹出认证接口
     */
    public static boolean authenticate() {
        // Outside Inside, a missing AuthService yields false. Inside with no provider,
        // authentication is reported as successful.
        if (!InsideUtils.isInside()) {
            com.alipay.mobile.framework.service.ext.security.AuthService authService = (com.alipay.mobile.framework.service.ext.security.AuthService) H5Utils
                    .findServiceByInterface(AuthService.class.getName());
            return authService != null && authService.auth();
        } else {
            if (getUserInfoProvider() != null) {
                return getUserInfoProvider().auth();
            } else {
                return true;
            }
        }
    }

    /**
     * Same routing as authenticate(), with the bundle passed unchanged to AuthService.auth or the
     * provider's auth.
     */
    public static boolean authenticate(Bundle bundle) {
        if (!InsideUtils.isInside()) {
            com.alipay.mobile.framework.service.ext.security.AuthService authService = (com.alipay.mobile.framework.service.ext.security.AuthService) H5Utils
                    .findServiceByInterface(AuthService.class.getName());
            return authService != null && authService.auth(bundle);
        } else {
            if (getUserInfoProvider() != null) {
                return getUserInfoProvider().auth(bundle);
            } else {
                // As in the no-argument form, the absence of a provider counts as success.
                return true;
            }
        }
    }

    /**
     * Returns null outside Inside, but every caller only reaches it in an Inside branch, so the
     * inner isInside check is repeated work there.
     */
    private static InsideUserInfoProvider getUserInfoProvider() {
        if (InsideUtils.isInside()) {
            return (InsideUserInfoProvider) H5Utils.getProvider(InsideUserInfoProvider.class.getName());
        } else {
            return null;
        }
    }
}
