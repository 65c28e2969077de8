/*
 * Wraps TokenApi so callers can request a token without arguments, always sending the same fixed
 * login fields.
 */
package pl.welvero.imapmobile;

import io.reactivex.rxjava3.core.Observable;

public class TokenService {

    private final TokenApi mTokenService;

    public TokenService(TokenApi tokenService) {
        mTokenService = tokenService;
    }

    public Observable<TokenApi.TokenModel> getToken() {

        // Returns a new Observable on each call; no token is cached or refreshed here.
        return mTokenService.getToken("guest", "guest", "gettoken", "ArcGIS_AndroidSDK", "ref.ArcGIS_AndroidSDK", "json", 1);
    }
}
