/*
 * Wraps TokenApi so callers can request a token without arguments: getToken passes fixed values
 * for every form field and returns the cold Observable, which sends the request only when
 * subscribed.
 */
package pl.welvero.imapmobile.api;

import io.reactivex.rxjava3.core.Observable;

public class TokenService {
    private final TokenApi mTokenService;

    public TokenService(TokenApi tokenService) {
        mTokenService = tokenService;
    }

    public Observable<TokenApi.TokenModel> getToken(){
        return mTokenService.getToken("guest", "guest", "gettoken", "ArcGIS_AndroidSDK", "ref.ArcGIS_AndroidSDK",
        "json", 1);
    }
}
