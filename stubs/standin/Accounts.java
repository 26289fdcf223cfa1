/*
 * Stand-in (not the vendor's code) of part of the cloud server and the storage device, which are not rebuilt: accounts: register, codes, logins, the user's profile and bindings, password, cancel; version, advert and module switches; the licence server that always refuses. JDK only.
 */
package standin;

final class Accounts {

    private Accounts() {
    }

    static void register(Cloud cloud) {
    }
}
