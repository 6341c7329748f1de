package com.syvetor.biwho.model;

/** What v1/user/revoke_token answers: the renewed session (same fields as UserInfo.AccessEntity). */
public class TokenInfo {
    public String token;
    public String secret;
    public int expires;
}
