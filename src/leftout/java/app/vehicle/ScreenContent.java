/*
 * Provides thirty shared callbacks that differ only in the index they carry; invoke switches on
 * that index to emit one piece of content. Text branches pass a string obtained through ub.a from
 * an R.string id to i4_2.b. The other branches pass a value from rd.a(), jd.a() or md.a(), or a
 * lazily built s2.ImageVector, together with a description string or null, to p1.m1.b. Index 14
 * emits nothing, and every branch checks the changed flags and skip state first and returns Unit.
 */
package app.vehicle;

import net.mivalin.elmbridge.R;

import app.scan2.ae;
import app.scan2.jd;
import app.scan2.md;
import app.scan2.rd;
import app.scan2.sd;
import app.scan2.ub;

import app.ui3.i4_2;

public final class ScreenContent implements x8.Function2 {
    /**
     * The only state is the final index, numbered 0 to 29 in declaration order, so one instance
     * can be reused across any number of calls.
     */
    public static final ScreenContent closeButton = new ScreenContent(0);
    public static final ScreenContent emailField = new ScreenContent(1);
    public static final ScreenContent notesHint = new ScreenContent(2);
    public static final ScreenContent notesField = new ScreenContent(3);
    public static final ScreenContent mobileField = new ScreenContent(4);
    public static final ScreenContent mobileHint = new ScreenContent(5);
    public static final ScreenContent newTitle = new ScreenContent(6);
    public static final ScreenContent fullName = new ScreenContent(7);
    /**
     * backButton (8), detailBackButton (18), editCustomerBackButton (28) and editVehicleBackButton
     * (29) all make the same call: jd.a() with the back string.
     */
    public static final ScreenContent backButton = new ScreenContent(8);
    public static final ScreenContent vehicleModel = new ScreenContent(9);
    public static final ScreenContent vehicleMake = new ScreenContent(10);
    public static final ScreenContent vehicleNickname = new ScreenContent(11);
    public static final ScreenContent vehicleVin = new ScreenContent(12);
    public static final ScreenContent addVehicleTitle = new ScreenContent(13);
    /**
     * emptyContent (14) is the only constant whose branch does nothing beyond the skip check.
     */
    public static final ScreenContent emptyContent = new ScreenContent(14);
    public static final ScreenContent detailTitle = new ScreenContent(15);
    public static final ScreenContent editCustomerIcon = new ScreenContent(16);
    /**
     * detailIcon (17) and listIcon (23) both pass md.a() with a null description and the value 48,
     * so their calls are the same.
     */
    public static final ScreenContent detailIcon = new ScreenContent(17);
    public static final ScreenContent detailBackButton = new ScreenContent(18);
    /**
     * addVehicleLabel (19) uses the same string id as addVehicleTitle (13), and fullNameLabel (25)
     * uses the same id as fullName (7).
     */
    public static final ScreenContent addVehicleLabel = new ScreenContent(19);
    public static final ScreenContent searchHint = new ScreenContent(20);
    public static final ScreenContent searchIcon = new ScreenContent(21);
    public static final ScreenContent addCustomer = new ScreenContent(22);
    public static final ScreenContent listIcon = new ScreenContent(23);
    public static final ScreenContent clearSearch = new ScreenContent(24);
    public static final ScreenContent fullNameLabel = new ScreenContent(25);
    public static final ScreenContent editVehicleTitle = new ScreenContent(26);
    public static final ScreenContent editCustomerTitle = new ScreenContent(27);
    public static final ScreenContent editCustomerBackButton = new ScreenContent(28);
    public static final ScreenContent editVehicleBackButton = new ScreenContent(29);
    /**
     * Set once in the constructor and read on every invoke; any value above 28 or below 0 falls to
     * the default branch.
     */
    public final int index;

    /**
     * Any int is accepted. For example, new ScreenContent(40) behaves exactly like
     * editVehicleBackButton, and so does new ScreenContent(-1).
     */
    public ScreenContent(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(Object composerObject, Object changed) {
        // Unit is fetched once, so every branch returns the same instance.
        j8.Unit unit = j8.Unit.INSTANCE;
        switch (this.index) {
            case 0:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    // For example, changed 6 (binary 110) gives 6 & 3 = 2, so if the composer is
                    // skipping, skipToGroupEnd runs and nothing is emitted. Changed 7 gives 3, so
                    // the else branch runs whatever the skip state. The same test begins every
                    // branch below.
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // rd.a() is called on every emit rather than cached here. The trailing 0
                        // and 12 are the pair used by every p1.m1.b call in this class that passes
                        // a description.
                        p1.m1.b(rd.a(), ub.a(R.string.cust_close, composer), null, 0L, composer, 0, 12);
                    }
                    return unit;
                }
            case 1:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Text branches pass only the string, the composer and fixed defaults. The
                        // last argument, 131070, is the same in every text branch here, unlike the
                        // 131064 and 65528 used where FieldLabelContent supplies a modifier, color
                        // or style.
                        i4_2.b(ub.a(R.string.cust_email, composer), null, 0L, 0L, null, null, 0L, null,
                                0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 2:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Index 2 (notesHint) and index 3 (notesField) differ only in the string
                        // id: cust_notes_hint versus cust_notes.
                        i4_2.b(ub.a(R.string.cust_notes_hint, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 3:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        i4_2.b(ub.a(R.string.cust_notes, composer), null, 0L, 0L, null, null, 0L, null,
                                0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 4:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Index 4 takes cust_mobile and index 5 takes cust_mobile_hint; apart from
                        // that the two calls are the same.
                        i4_2.b(ub.a(R.string.cust_mobile, composer), null, 0L, 0L, null, null, 0L, null,
                                0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 5:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        i4_2.b(ub.a(R.string.cust_mobile_hint, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 6:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Index 6 passes cust_new_title; CustomerScreenLambdas wraps this constant
                        // as newTitleLambda.
                        i4_2.b(ub.a(R.string.cust_new_title, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 7:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Index 25 uses the same id, so changing one without the other makes
                        // fullName and fullNameLabel differ.
                        i4_2.b(ub.a(R.string.cust_full_name, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 8:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Indices 18, 28 and the default branch make the same call, so a change to
                        // this output has to be made in all four places.
                        p1.m1.b(jd.a(), ub.a(R.string.back, composer), null, 0L, composer, 0, 12);
                    }
                    return unit;
                }
            case 9:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Indices 9 to 12 pass veh_model, veh_make, veh_nickname and veh_vin, in
                        // that order, with no other difference.
                        i4_2.b(ub.a(R.string.veh_model, composer), null, 0L, 0L, null, null, 0L, null,
                                0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 10:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        i4_2.b(ub.a(R.string.veh_make, composer), null, 0L, 0L, null, null, 0L, null,
                                0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 11:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        i4_2.b(ub.a(R.string.veh_nickname, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 12:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        i4_2.b(ub.a(R.string.veh_vin, composer), null, 0L, 0L, null, null, 0L, null, 0L,
                                0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 13:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Index 19 passes the same cust_add_vehicle id, so both constants emit the
                        // same text.
                        i4_2.b(ub.a(R.string.cust_add_vehicle, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 14:
                {
                    // Empty content: only honours the skip request.
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    }
                    // Unit is returned whether or not skipToGroupEnd ran, which matches every
                    // other branch.
                    return unit;
                }
            case 15:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // cust_detail_title is used only by this branch.
                        i4_2.b(ub.a(R.string.cust_detail_title, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 16:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // The edit icon vector is built once and cached.
                        s2.ImageVector icon = sd.a;
                        // Because of the null test, the vector is built on the first emit that
                        // reaches this point and reused afterwards. Edits to the path below
                        // therefore have no effect while sd.a already holds a vector.
                        if (icon == null) {
                            // The builder gets the name Filled.Edit and four sizes of 24. The path
                            // calls below take their numbers as written, and path.e() appears
                            // twice, each time after a run that starts with path.n.
                            s2.e_2 builder = new s2.e_2("Filled.Edit", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                            int fillType = s2.h0_2.a;
                            m2.SolidColor fill = new m2.SolidColor(m2.w_2.b);
                            b0.t1_2 path = new b0.t1_2(3);
                            path.n(3.0F, 17.25F);
                            path.t(21.0F);
                            path.k(3.75F);
                            path.l(17.81F, 9.94F);
                            path.m(-3.75F, -3.75F);
                            path.l(3.0F, 17.25F);
                            path.e();
                            path.n(20.71F, 7.04F);
                            path.h(0.39F, -0.39F, 0.39F, -1.02F, 0.0F, -1.41F);
                            path.m(-2.34F, -2.34F);
                            path.h(-0.39F, -0.39F, -1.02F, -0.39F, -1.41F, 0.0F);
                            path.m(-1.83F, 1.83F);
                            path.m(3.75F, 3.75F);
                            path.m(1.83F, -1.83F);
                            path.e();
                            // s2.e_2.a receives builder, path.J and the fill before builder.b() is
                            // called. Reversing these two steps would call b() on a builder that
                            // has not yet been given path.J.
                            s2.e_2.a(builder, path.J, fill);
                            icon = builder.b();
                            // Storing into sd.a is what makes later invocations skip the whole
                            // build block.
                            sd.a = icon;
                        }
                        // The description is the edit_customer string, the same id that index 27
                        // passes as its text.
                        p1.m1.b(icon, ub.a(R.string.edit_customer, composer), null, 0L, composer, 0, 12);
                    }
                    return unit;
                }
            case 17:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // No description is passed here; the 48 in place of 0 matches the other
                        // null-description call, at index 23.
                        p1.m1.b(md.a(), null, null, 0L, composer, 48, 12);
                    }
                    return unit;
                }
            case 18:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        p1.m1.b(jd.a(), ub.a(R.string.back, composer), null, 0L, composer, 0, 12);
                    }
                    return unit;
                }
            case 19:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Same id and call as index 13.
                        i4_2.b(ub.a(R.string.cust_add_vehicle, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 20:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // cust_search_hint goes to i4_2.b like the other text branches; the search
                        // vector comes from index 21.
                        i4_2.b(ub.a(R.string.cust_search_hint, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 21:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // The search icon vector is built once and cached.
                        s2.ImageVector icon = ae.a;
                        // This follows the same lazy pattern as index 16 but uses ae.a as the
                        // holder, so the search and edit vectors are cached independently.
                        if (icon == null) {
                            // Named Filled.Search, with the same four sizes of 24 as the edit
                            // vector. Its path again has two runs, each started by path.n and
                            // ended by path.e().
                            s2.e_2 builder = new s2.e_2("Filled.Search", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                            int fillType = s2.h0_2.a;
                            m2.SolidColor fill = new m2.SolidColor(m2.w_2.b);
                            b0.t1_2 path = new b0.t1_2(3);
                            path.n(15.5F, 14.0F);
                            path.k(-0.79F);
                            path.m(-0.28F, -0.27F);
                            path.g(15.41F, 12.59F, 16.0F, 11.11F, 16.0F, 9.5F);
                            path.g(16.0F, 5.91F, 13.09F, 3.0F, 9.5F, 3.0F);
                            path.o(3.0F, 5.91F, 3.0F, 9.5F);
                            path.o(5.91F, 16.0F, 9.5F, 16.0F);
                            path.h(1.61F, 0.0F, 3.09F, -0.59F, 4.23F, -1.57F);
                            path.m(0.27F, 0.28F);
                            path.u(0.79F);
                            path.m(5.0F, 4.99F);
                            path.l(20.49F, 19.0F);
                            path.m(-4.99F, -5.0F);
                            path.e();
                            path.n(9.5F, 14.0F);
                            path.g(7.01F, 14.0F, 5.0F, 11.99F, 5.0F, 9.5F);
                            path.o(7.01F, 5.0F, 9.5F, 5.0F);
                            path.o(14.0F, 7.01F, 14.0F, 9.5F);
                            path.o(11.99F, 14.0F, 9.5F, 14.0F);
                            path.e();
                            // As with the edit vector, path.J and the fill are handed over before
                            // builder.b() runs.
                            s2.e_2.a(builder, path.J, fill);
                            icon = builder.b();
                            ae.a = icon;
                        }
                        // The description here is the customers_search string.
                        p1.m1.b(icon, ub.a(R.string.customers_search, composer), null, 0L, composer, 0, 12);
                    }
                    return unit;
                }
            case 22:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // add_customer is used only by this branch.
                        i4_2.b(ub.a(R.string.add_customer, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 23:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Same call as index 17.
                        p1.m1.b(md.a(), null, null, 0L, composer, 48, 12);
                    }
                    return unit;
                }
            case 24:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Reuses rd.a() from index 0, but with customers_clear_search as the
                        // description.
                        p1.m1.b(rd.a(), ub.a(R.string.customers_clear_search, composer), null, 0L, composer,
                                0, 12);
                    }
                    return unit;
                }
            case 25:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Same id as index 7.
                        i4_2.b(ub.a(R.string.cust_full_name, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 26:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Index 26 passes edit_vehicle and index 27 passes edit_customer; 28 and
                        // 29 then repeat the back call.
                        i4_2.b(ub.a(R.string.edit_vehicle, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 27:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        i4_2.b(ub.a(R.string.edit_customer, composer), null, 0L, 0L, null, null, 0L,
                                null, 0L, 0, false, 0, 0, null, composer, 0, 0, 131070);
                    }
                    return unit;
                }
            case 28:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        p1.m1.b(jd.a(), ub.a(R.string.back, composer), null, 0L, composer, 0, 12);
                    }
                    return unit;
                }
            // Reached by editVehicleBackButton (29) and by any index outside 0 to 28. It repeats
            // the back call of indices 8, 18 and 28.
            default:
                {
                    t1.Composer composer = (t1.Composer) composerObject;
                    if ((((Number) changed).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        p1.m1.b(jd.a(), ub.a(R.string.back, composer), null, 0L, composer, 0, 12);
                    }
                    return unit;
                }
        }
    }
}
