/*
 * Stand-in for the consent SDK's ConsentRequestParameters; d_2.a_2 is its Builder
 * (b = setTagForUnderAgeOfConsent, a = build).
 */
package t6;

public class d_2 {
    private final boolean underAgeOfConsent;

    private d_2(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public static class a_2 {
        private boolean underAgeOfConsent;

        public a_2 b(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public d_2 a() {
            return new d_2(underAgeOfConsent);
        }
    }
}
