/*
 * Application-wide holder for project services, listeners, the database helper and SQL query
 * loading. ProjectManagerBuilder.create builds the single instance, and all static accessors read
 * from it. Some accessors return null before create has run, but dbHelper, onProjectListener,
 * onScannerSettingListener, adminLayoutService and getQuery dereference the instance directly, so
 * they need create to have run first. loadQuery turns a DAO method into SQL text. It finds a
 * string resource, expands {{name}} snippet placeholders, quotes bind names according to the
 * method's Where parameter annotations, and then caches the result per Method.
 */
package com.ixmenex.common.project;

import android.view.View;

import com.ixmenex.common.app.AbstApp;
import com.ixmenex.common.app.DefaultForm;
import com.ixmenex.common.database.anno.QString;
import com.ixmenex.common.database.anno.Where;
import com.ixmenex.common.form.DefaultFormListener;
import com.ixmenex.common.project.db.DbHelper;
import com.ixmenex.common.project.listener.OnProjectListener;
import com.ixmenex.common.project.listener.OnScannerSettingListener;
import com.ixmenex.common.project.service.AdminLayoutService;
import com.ixmenex.common.project.service.IntroLayoutService;
import com.ixmenex.common.project.service.LayoutService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProjectManager {
    /**
     * Assigned only by ProjectManagerBuilder.create; it stays null until then.
     */
    static ProjectManager mInstance;

    private AbstApp mApp;
    private String mExceptionReportUrl;
    private View.OnLongClickListener mLogoLongClickListener;
    private DbHelper mDbHelper;

    private IntroLayoutService mIntroLayoutService;
    private LayoutService mLoginLayoutService;
    private AdminLayoutService mAdminLayoutService;

    private OnProjectListener mOnProjectListener;
    private OnScannerSettingListener onScannerSettingListener;

    private List<DefaultFormListener> mDefaultFormListenerList;

    /**
     * Per-instance cache of finished query text keyed by Method; a new instance from another
     * create call starts empty.
     */
    private Map<Method, String> methodQueryMap = new HashMap<>();

    public ProjectManager(AbstApp app, String exceptionReportUrl, View.OnLongClickListener logoLongClickListener, IntroLayoutService introLayoutService, LayoutService loginLayoutService, AdminLayoutService adminLayoutService, OnProjectListener onProjectListener, OnScannerSettingListener onScannerSettingListener, List<DefaultFormListener> defaultFormListeners, DbHelper dbHelper) {
        this.mApp = app;
        this.mExceptionReportUrl = exceptionReportUrl;
        this.mLogoLongClickListener = logoLongClickListener;

        this.mIntroLayoutService = introLayoutService;
        this.mLoginLayoutService = loginLayoutService;
        this.mAdminLayoutService = adminLayoutService;

        this.mOnProjectListener = onProjectListener;
        this.onScannerSettingListener = onScannerSettingListener;

        this.mDefaultFormListenerList = defaultFormListeners;

        this.mDbHelper = dbHelper;
    }

    public static ProjectManager instance() {
        return mInstance;
    }

    public static DbHelper dbHelper() {
        return mInstance.mDbHelper;
    }

    public static IntroLayoutService introLayoutService() {
        return mInstance == null ? null : mInstance.mIntroLayoutService;
    }

    public static LayoutService loginLayoutService() {
        return mInstance == null ? null : mInstance.mLoginLayoutService;
    }

    public static OnProjectListener onProjectListener() {
        return mInstance.mOnProjectListener;
    }

    public static OnScannerSettingListener onScannerSettingListener() {
        return mInstance.onScannerSettingListener;
    }

    public static AdminLayoutService adminLayoutService() {
        return mInstance.mAdminLayoutService;
    }

    public static View.OnLongClickListener logoLongClickListener() {
        return mInstance == null ? null : mInstance.mLogoLongClickListener;
    }

    public static String exceptionReportUrl() {
        return mInstance == null ? null : mInstance.mExceptionReportUrl;
    }

    /**
     * Checks registered listeners in registration order and returns the first one that is an
     * instance of the form's listener class. When none matches, it returns the form's own default
     * instance. It returns null only when no manager exists yet.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DefaultFormListener> T findDefaultFormListener(DefaultForm defaultForm) {
        if (mInstance == null) return null;
        for (DefaultFormListener defaultFormListener : mInstance.mDefaultFormListenerList) {
            if (defaultForm.getDefaultFormListenerClass().isInstance(defaultFormListener)) {
                return (T) defaultFormListener;
            }
        }
        return (T) defaultForm.getDefaultInstatnt();
    }

    public static String getQuery(Method method) {
        return mInstance.loadQuery(method);
    }

    /**
     * Looks up a string resource by name and throws when the lookup yields 0, so a missing query
     * or snippet fails loudly instead of loading resource 0.
     */
    public int getResoucesId(String name) {
        int id = mApp.getResources().getIdentifier(name, "string", mApp.getPackageName());
        if (id == 0) throw new RuntimeException(name + "'s matching ResourcesId is not exist.");
        return id;
    }

    /**
     * 메소드에 대응하는 쿼리 문자열을 리소스에서 읽어 sqlSnippet 과 Where 파라미터 치환을 적용하고 캐시한다.
     */
    public String loadQuery(Method method) {
        // Cache hits skip every step below, so each query is built once per method per instance.
        if (methodQueryMap.containsKey(method)) {
            return methodQueryMap.get(method);
        }

        QString anno = method.getAnnotation(QString.class);
        int resourcesId = 0;
        if (anno != null) {
            resourcesId = anno.value();
        }

        // Without a nonzero QString value, the name is built from the declaring class's simple
        // name and the method name. For example, method find in class ItemDao uses resource
        // query_ItemDao_find.
        resourcesId = resourcesId == 0 ? getResoucesId("query_" + method.getDeclaringClass().getSimpleName() + "_" + method.getName()) : resourcesId;

        String query = mApp.getString(resourcesId);
        // Matches {{name}} tokens whose name starts with a word character and contains no hyphen
        // or whitespace.
        Pattern pattern = Pattern.compile("(\\{\\{\\w[^-\\s]*\\}\\})");
        Matcher matcher = pattern.matcher(query);

        // The matcher scans the resource text as first read, so placeholders inside inserted
        // snippets are not expanded. {{filter}} is replaced by the sqlSnippet_filter resource,
        // wrapped in SQL comment marker lines. replace substitutes every occurrence of that token
        // at once.
        while (matcher.find()) {
            String param = matcher.group(1);
            String resourceName = "sqlSnippet_" + param.substring(2, param.length() - 2);
            query = query.replace(param, "\n-->>>>>>>>>>>>>>>>>>>> " + resourceName + "\n" + mApp.getString(getResoucesId(resourceName)) + "\n--<<<<<<<<<<<<<<<<<<<<\n");
        }

        Class<?>[] paramTypes = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();

        // Parameter annotation arrays line up by index with paramTypes, which lets the Boolean
        // check below use the same p.
        for (int p = 0; p < annotations.length; p++) {
            Annotation[] array = annotations[p];
            for (int i = 0; i < array.length; i++) {
                if (!(array[i] instanceof Where)) continue;
                Where where = (Where) array[i];
                switch (where.type()) {
                    case NORMAL:
                        // A plain Where wraps :name in single quotes, e.g. :CD becomes ':CD'.
                        query = quoteBind(query, where.value(), "':" + where.value() + "'");
                        break;
                    case LIKE:
                        // A Boolean parameter with a LIKE annotation gets plain quoting and no %
                        // wildcards.
                        if (paramTypes[p] == Boolean.class) {
                            query = quoteBind(query, where.value(), "':" + where.value() + "'");
                            break;
                        }
                        switch (where.direction()) {
                            case BOTH:
                                // BOTH, FRONT and BEHIND put % on both sides, before, or after the
                                // bind name, e.g. '%:CD%', '%:CD', ':CD%'.
                                query = quoteBind(query, where.value(), "'%:" + where.value() + "%'");
                                break;
                            case FRONT:
                                query = quoteBind(query, where.value(), "'%:" + where.value() + "'");
                                break;
                            case BEHIND:
                                query = quoteBind(query, where.value(), "':" + where.value() + "%'");
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Quotes every bind that directly follows whitespace and is still unquoted. The match
        // consumes that whitespace character, so "a = :X)" becomes "a =':X')". Binds after "(" or
        // a quote are left alone. A -- line naming the class and method goes at the top before
        // caching.
        query = "--" + method.getDeclaringClass().getSimpleName() + "_" + method.getName() + "\n" + query.replaceAll("\\s(:\\w[^-\\s),]*)", "'$1'");
        methodQueryMap.put(method, query);
        return query;
    }

    /**
     * The (?!\w) lookahead stops :CD from matching inside :CD_STYLE. Pattern.quote and
     * quoteReplacement keep regex characters in the name, and $ or \ in the replacement, literal.
     */
    private static String quoteBind(String query, String name, String replacement) {
        return query.replaceAll(":" + Pattern.quote(name) + "(?!\\w)", Matcher.quoteReplacement(replacement));
    }
}
