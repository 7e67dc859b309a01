/*
 * Stand-in for the push-to-talk engine library libMain, whose functions the app reaches through
 * the native methods of com.fenvero.acrophone.poc.jni.JniTool (System.loadLibrary("Main")).
 *
 * It opens no network connection: it plays the engine and its server on this machine. Each
 * request is answered with the message PocRunningService waits for, queued here and handed out
 * by GetTransMessage, which fills the fields of the TagMessage it is given (and new PocGroup,
 * PocMs and PocMember objects in its list arrays) under the names those classes use:
 *   StartEngine      registration response (0x0102)
 *   GrpInfoReq       group info response (0x0305), then the group lists (0x0306)
 *   MsInfoReq        user info response (0x0304), then the user lists (0x0303)
 *   AttachNewGrpReq  attach response (0x0308), then the group's other members (0x0309)
 *   PttDownReq       talk right granted (transmit status 5, 0x0203), or a call error (0x0206)
 *   PttUpReq         call ended (transmit status 4, 0x0203); CallAbort ends it the same way
 * Nobody else talks, so no incoming call or media arrives: GetMediaMessage waits and returns 1.
 *
 * Settings: two Java system properties, read by StartEngine.
 *   poc.engine.groups  the groups and their members, "ssi:name:member,member,...;ssi:name:..."
 *                      e.g. -Dpoc.engine.groups="1001:Team A:7001,7002,7003;1002:Team B:7001"
 *   poc.engine.users   the users listed to the app, "ssi[:state],..."; state 1 is online (the
 *                      default), 0 offline; the registered number itself is always online.
 *                      e.g. -Dpoc.engine.users="7001,7002,7003:0"
 * A group member listed offline in poc.engine.users is not in the group's member list. Group
 * names hold at most 31 bytes (UTF-8). Unset, the engine has no groups and no users.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *            -o target/native/libMain.so stubs/native/libMain.c
 */
#define _POSIX_C_SOURCE 200809L

#include <jni.h>

#include <errno.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* Message ids, as PocRunningService names them. */
#define SDK_REG_RSP_MSG                      0x0102
#define SDK_CALL_TRAINSMIT_STATUS_NOTIFY_MSG 0x0203
#define SDK_CALL_ERROR_MSG                   0x0206
#define SDK_SVR_MS_INFO_TRANSFER_MSG         0x0303
#define SDK_SVR_MS_INFO_RSP_MSG              0x0304
#define SDK_SVR_GRP_INFO_RSP_MSG             0x0305
#define SDK_SVR_GRP_INFO_TRANSFER_MSG        0x0306
#define SDK_SVR_ATTACH_NEW_GRP_RSP_MSG       0x0308
#define SDK_SVR_GRP_MEMB_NOTIFY_MSG          0x0309

/* Transmit states (wTransStatus). */
#define TRANS_CALL_END   4
#define TRANS_TALK_GRANT 5

/* Call error numbers (TagNetworkError.getCallErrorTip). */
#define CALL_ERR_TARGET  1
#define CALL_ERR_CALLED  3
#define CALL_ERR_EXISTS  4

/* Call types (PttDownReq). */
#define CALL_MEMBER 1
#define CALL_GROUP  2

/* A group the app keeps has DGNA flag 2. */
#define GROUP_DGNA_FLAG 2

#define LIST_MAX          20   /* entries per list message: PocRunningService.LIST_MAX_SIZE */
#define MAX_GROUPS        128
#define MAX_USERS         512
#define MAX_GROUP_MEMBERS 128
#define ALIAS_MAX         32   /* PocGroup's wGrpAlias array */
#define WAIT_MS           1000 /* longest wait of GetTransMessage and GetMediaMessage */

#define GROUP_CLASS  "com/fenvero/acrophone/poc/group/PocGroup"
#define MS_CLASS     "com/fenvero/acrophone/poc/group/PocMs"
#define MEMBER_CLASS "com/fenvero/acrophone/poc/group/PocMember"

enum list_kind { LIST_NONE, LIST_GROUPS, LIST_MS, LIST_MEMBERS };

typedef struct {
    int ssi;
    char name[ALIAS_MAX];
    int members[MAX_GROUP_MEMBERS];
    int member_cnt;
} group_t;

typedef struct {
    int ssi;
    int state;
} user_t;

/* One list entry: a group (ssi, name), a user (ssi, state, group) or a member (ssi, mode). */
typedef struct {
    int ssi;
    int value;
    int group;
    char name[ALIAS_MAX];
} entry_t;

typedef struct msg {
    short id;
    jbyte rlt;
    jbyte rsn;
    jbyte times;
    jbyte curr_index;
    jbyte error_num;
    int trans_status;
    int speaker;
    int target;
    int group;
    jbyte call_type;
    jbyte calling_type;
    jbyte called_type;
    int calling;
    int called;
    enum list_kind kind;
    int cnt;
    entry_t entries[LIST_MAX];
    struct msg *next;
} msg_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;
static msg_t *queue_head;
static msg_t *queue_tail;
static unsigned long stop_count;

static int started;
static int own_ssi;
static group_t groups[MAX_GROUPS];
static int group_cnt;
static user_t users[MAX_USERS];
static int user_cnt;

static int call_active;
static int call_target;
static int call_type;

/* ---- settings ---- */

static char *get_property(JNIEnv *env, const char *key)
{
    char *copy = NULL;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring jkey = (*env)->NewStringUTF(env, key);
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, jkey);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        value = NULL;
    }
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        if (chars != NULL) {
            copy = strdup(chars);
            (*env)->ReleaseStringUTFChars(env, value, chars);
        }
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->DeleteLocalRef(env, jkey);
    (*env)->DeleteLocalRef(env, system);
    return copy;
}

static char *trim(char *s)
{
    char *end;
    while (*s == ' ' || *s == '\t')
        s++;
    end = s + strlen(s);
    while (end > s && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\r' || end[-1] == '\n'))
        *--end = '\0';
    return s;
}

/* Copies a name into at most ALIAS_MAX - 1 bytes without cutting a UTF-8 character. */
static void copy_name(char *dst, const char *src)
{
    size_t len = strlen(src);
    if (len > ALIAS_MAX - 1) {
        len = ALIAS_MAX - 1;
        while (len > 0 && ((unsigned char) src[len] & 0xC0) == 0x80)
            len--;
    }
    memcpy(dst, src, len);
    dst[len] = '\0';
}

/* "ssi:name:member,member;..." */
static void parse_groups(char *text)
{
    char *save = NULL;
    char *item;
    group_cnt = 0;
    for (item = strtok_r(text, ";", &save); item != NULL && group_cnt < MAX_GROUPS;
         item = strtok_r(NULL, ";", &save)) {
        char *name = strchr(item, ':');
        char *members = NULL;
        group_t *g = &groups[group_cnt];
        if (name != NULL) {
            *name++ = '\0';
            members = strchr(name, ':');
            if (members != NULL)
                *members++ = '\0';
        }
        g->ssi = atoi(trim(item));
        if (g->ssi <= 0)
            continue;
        copy_name(g->name, name != NULL ? trim(name) : trim(item));
        g->member_cnt = 0;
        if (members != NULL) {
            char *msave = NULL;
            char *m;
            for (m = strtok_r(members, ",", &msave); m != NULL && g->member_cnt < MAX_GROUP_MEMBERS;
                 m = strtok_r(NULL, ",", &msave)) {
                int ssi = atoi(trim(m));
                if (ssi > 0)
                    g->members[g->member_cnt++] = ssi;
            }
        }
        group_cnt++;
    }
}

/* "ssi[:state],..." */
static void parse_users(char *text)
{
    char *save = NULL;
    char *item;
    user_cnt = 0;
    for (item = strtok_r(text, ",", &save); item != NULL && user_cnt < MAX_USERS;
         item = strtok_r(NULL, ",", &save)) {
        char *state = strchr(item, ':');
        if (state != NULL)
            *state++ = '\0';
        users[user_cnt].ssi = atoi(trim(item));
        users[user_cnt].state = state != NULL ? atoi(trim(state)) : 1;
        if (users[user_cnt].ssi > 0)
            user_cnt++;
    }
}

/* ---- engine state (called with the lock held) ---- */

static group_t *find_group(int ssi)
{
    int i;
    for (i = 0; i < group_cnt; i++)
        if (groups[i].ssi == ssi)
            return &groups[i];
    return NULL;
}

static user_t *find_user(int ssi)
{
    int i;
    for (i = 0; i < user_cnt; i++)
        if (users[i].ssi == ssi)
            return &users[i];
    return NULL;
}

static int is_group_member(int ssi)
{
    int i, k;
    for (i = 0; i < group_cnt; i++)
        for (k = 0; k < groups[i].member_cnt; k++)
            if (groups[i].members[k] == ssi)
                return 1;
    return 0;
}

static int is_online(int ssi)
{
    user_t *u;
    if (ssi == own_ssi)
        return 1;
    u = find_user(ssi);
    return u == NULL || u->state == 1;
}

/* The first group that lists the user, or 0. */
static int group_of(int ssi)
{
    int i, k;
    for (i = 0; i < group_cnt; i++)
        for (k = 0; k < groups[i].member_cnt; k++)
            if (groups[i].members[k] == ssi)
                return groups[i].ssi;
    return 0;
}

static msg_t *new_msg(short id)
{
    msg_t *m = calloc(1, sizeof(msg_t));
    if (m != NULL)
        m->id = id;
    return m;
}

static void post(msg_t *m)
{
    if (m == NULL)
        return;
    m->next = NULL;
    if (queue_tail != NULL)
        queue_tail->next = m;
    else
        queue_head = m;
    queue_tail = m;
    pthread_cond_broadcast(&cond);
}

static void clear_queue(void)
{
    while (queue_head != NULL) {
        msg_t *next = queue_head->next;
        free(queue_head);
        queue_head = next;
    }
    queue_tail = NULL;
}

static int chunks(int count)
{
    return (count + LIST_MAX - 1) / LIST_MAX;
}

static void post_call_error(jbyte error_num)
{
    msg_t *m = new_msg(SDK_CALL_ERROR_MSG);
    if (m != NULL)
        m->error_num = error_num;
    post(m);
}

static void post_trans_status(int status, int speaker)
{
    msg_t *m = new_msg(SDK_CALL_TRAINSMIT_STATUS_NOTIFY_MSG);
    if (m == NULL)
        return;
    m->trans_status = status;
    m->speaker = speaker;
    m->target = call_target;
    m->group = call_type == CALL_GROUP ? call_target : 0;
    m->call_type = (jbyte) call_type;
    m->calling_type = CALL_MEMBER;
    m->called_type = (jbyte) call_type;
    m->calling = own_ssi;
    m->called = call_target;
    post(m);
}

static void end_call(void)
{
    post_trans_status(TRANS_CALL_END, 0);
    call_active = 0;
    call_target = 0;
    call_type = 0;
}

static void deadline_after(struct timespec *ts, int ms)
{
    clock_gettime(CLOCK_REALTIME, ts);
    ts->tv_sec += ms / 1000;
    ts->tv_nsec += (long) (ms % 1000) * 1000000L;
    if (ts->tv_nsec >= 1000000000L) {
        ts->tv_sec++;
        ts->tv_nsec -= 1000000000L;
    }
}

/* ---- filling the Java objects ---- */

static void set_byte(JNIEnv *env, jobject obj, jclass cls, const char *name, jbyte value)
{
    jfieldID f = (*env)->GetFieldID(env, cls, name, "B");
    if (f != NULL)
        (*env)->SetByteField(env, obj, f, value);
}

static void set_short(JNIEnv *env, jobject obj, jclass cls, const char *name, jshort value)
{
    jfieldID f = (*env)->GetFieldID(env, cls, name, "S");
    if (f != NULL)
        (*env)->SetShortField(env, obj, f, value);
}

static void set_int(JNIEnv *env, jobject obj, jclass cls, const char *name, jint value)
{
    jfieldID f = (*env)->GetFieldID(env, cls, name, "I");
    if (f != NULL)
        (*env)->SetIntField(env, obj, f, value);
}

/* The list array of the TagMessage (field name, element class); made when the field is null. */
static jobjectArray list_array(JNIEnv *env, jobject tag, jclass cls, const char *field,
                               const char *elem_class, jclass elem)
{
    char sig[128];
    jfieldID f;
    jobjectArray array;
    strcpy(sig, "[L");
    strcat(sig, elem_class);
    strcat(sig, ";");
    f = (*env)->GetFieldID(env, cls, field, sig);
    if (f == NULL)
        return NULL;
    array = (jobjectArray) (*env)->GetObjectField(env, tag, f);
    if (array == NULL) {
        array = (*env)->NewObjectArray(env, LIST_MAX, elem, NULL);
        if (array != NULL)
            (*env)->SetObjectField(env, tag, f, array);
    }
    return array;
}

static void fill_group(JNIEnv *env, jobject group, jclass cls, const entry_t *e)
{
    jfieldID f;
    jbyteArray alias;
    jsize len = (jsize) strlen(e->name);
    set_byte(env, group, cls, "wDgnaFlag", (jbyte) e->value);
    set_int(env, group, cls, "wGrpSSi", e->ssi);
    f = (*env)->GetFieldID(env, cls, "wGrpAlias", "[B");
    if (f == NULL)
        return;
    alias = (jbyteArray) (*env)->GetObjectField(env, group, f);
    if (alias == NULL) {
        alias = (*env)->NewByteArray(env, ALIAS_MAX);
        if (alias == NULL)
            return;
        (*env)->SetObjectField(env, group, f, alias);
    }
    {
        jsize size = (*env)->GetArrayLength(env, alias);
        jbyte buf[ALIAS_MAX];
        if (size > ALIAS_MAX)
            size = ALIAS_MAX;
        if (len > size - 1)
            len = size - 1;
        memset(buf, 0, sizeof(buf));
        memcpy(buf, e->name, (size_t) len);
        (*env)->SetByteArrayRegion(env, alias, 0, size, buf);
    }
    set_byte(env, group, cls, "wGrpAliasLen", (jbyte) len);
    (*env)->DeleteLocalRef(env, alias);
}

/* Puts new list objects into the TagMessage's array; returns how many fit. */
static int fill_list(JNIEnv *env, jobject tag, jclass cls, const msg_t *m)
{
    const char *field;
    const char *elem_class;
    jclass elem;
    jmethodID init;
    jobjectArray array;
    int i, n;

    switch (m->kind) {
    case LIST_GROUPS:
        field = "pocGroupList";
        elem_class = GROUP_CLASS;
        break;
    case LIST_MS:
        field = "pocMsList";
        elem_class = MS_CLASS;
        break;
    case LIST_MEMBERS:
        field = "pocMemberList";
        elem_class = MEMBER_CLASS;
        break;
    default:
        return 0;
    }
    elem = (*env)->FindClass(env, elem_class);
    if (elem == NULL)
        return 0;
    init = (*env)->GetMethodID(env, elem, "<init>", "()V");
    if (init == NULL)
        return 0;
    array = list_array(env, tag, cls, field, elem_class, elem);
    if (array == NULL)
        return 0;
    n = m->cnt;
    if (n > (*env)->GetArrayLength(env, array))
        n = (*env)->GetArrayLength(env, array);
    for (i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
        const entry_t *e = &m->entries[i];
        jobject obj = (*env)->NewObject(env, elem, init);
        if (obj == NULL)
            break;
        switch (m->kind) {
        case LIST_GROUPS:
            fill_group(env, obj, elem, e);
            break;
        case LIST_MS:
            set_int(env, obj, elem, "usr_ssi", e->ssi);
            set_byte(env, obj, elem, "state", (jbyte) e->value);
            set_int(env, obj, elem, "grp_ssi", e->group);
            break;
        default:
            set_byte(env, obj, elem, "wMode", (jbyte) e->value);
            set_int(env, obj, elem, "wMembSSi", e->ssi);
            break;
        }
        (*env)->SetObjectArrayElement(env, array, i, obj);
        (*env)->DeleteLocalRef(env, obj);
    }
    (*env)->DeleteLocalRef(env, array);
    (*env)->DeleteLocalRef(env, elem);
    return i;
}

/* Writes every field of the message into the TagMessage; fields it does not carry become 0. */
static void fill_message(JNIEnv *env, jobject tag, const msg_t *m)
{
    jclass cls = (*env)->GetObjectClass(env, tag);
    int n = fill_list(env, tag, cls, m);
    if ((*env)->ExceptionCheck(env))
        return;
    set_short(env, tag, cls, "wMsgId", m->id);
    set_byte(env, tag, cls, "wRlt", m->rlt);
    set_byte(env, tag, cls, "wRsn", m->rsn);
    set_byte(env, tag, cls, "wStatus", 0);
    set_byte(env, tag, cls, "wErrorNum", m->error_num);
    set_byte(env, tag, cls, "wTimes", m->times);
    set_byte(env, tag, cls, "wCurrIndex", m->curr_index);
    set_byte(env, tag, cls, "wCnt", (jbyte) (m->kind == LIST_GROUPS || m->kind == LIST_MS ? n : 0));
    set_byte(env, tag, cls, "wMembCnt", (jbyte) (m->kind == LIST_MEMBERS ? n : 0));
    set_byte(env, tag, cls, "wSpkStaus", 0);
    set_int(env, tag, cls, "wSpker", m->speaker);
    set_int(env, tag, cls, "wTargtSSi", m->target);
    set_int(env, tag, cls, "wTransStatus", m->trans_status);
    set_int(env, tag, cls, "wMsSSi", 0);
    set_int(env, tag, cls, "wGrpSSi", m->group);
    set_byte(env, tag, cls, "wDgnaMode", 0);
    set_int(env, tag, cls, "wCalledSSI", m->called);
    set_int(env, tag, cls, "wCallingSSI", m->calling);
    set_byte(env, tag, cls, "wCallingType", m->calling_type);
    set_byte(env, tag, cls, "wCalledType", m->called_type);
    set_byte(env, tag, cls, "wCallMode", 0);
    set_byte(env, tag, cls, "wCallType", m->call_type);
    set_byte(env, tag, cls, "alias_len", 0);
    set_byte(env, tag, cls, "speaker_flag", 0);
    set_int(env, tag, cls, "speaker_ssi", m->speaker);
    set_int(env, tag, cls, "group_ssi", m->group);
    set_int(env, tag, cls, "wAbortCause", 0);
    (*env)->DeleteLocalRef(env, cls);
}

/* ---- JniTool ---- */

JNIEXPORT jbyte JNICALL Java_com_fenvero_acrophone_poc_jni_JniTool_StartEngine(
    JNIEnv *env, jclass clazz, jint wPocVersion, jint wMode, jobject startInfo2JNI,
    jobject ListenerString, jobject NV21String)
{
    char *group_text;
    char *user_text;
    msg_t *m;
    if (wPocVersion <= 0)
        return 0;
    group_text = get_property(env, "poc.engine.groups");
    user_text = get_property(env, "poc.engine.users");

    pthread_mutex_lock(&lock);
    clear_queue();
    group_cnt = 0;
    user_cnt = 0;
    if (group_text != NULL)
        parse_groups(group_text);
    if (user_text != NULL)
        parse_users(user_text);
    own_ssi = wPocVersion;
    call_active = 0;
    call_target = 0;
    call_type = 0;
    started = 1;
    m = new_msg(SDK_REG_RSP_MSG);
    if (m != NULL)
        m->rlt = 1;
    post(m);
    pthread_mutex_unlock(&lock);

    free(group_text);
    free(user_text);
    return 1;
}

JNIEXPORT jbyte JNICALL Java_com_fenvero_acrophone_poc_jni_JniTool_StopEngine(JNIEnv *env, jclass clazz)
{
    int was_started;
    pthread_mutex_lock(&lock);
    was_started = started;
    started = 0;
    call_active = 0;
    call_target = 0;
    call_type = 0;
    clear_queue();
    stop_count++;
    pthread_cond_broadcast(&cond);
    pthread_mutex_unlock(&lock);
    return (jbyte) was_started;
}

JNIEXPORT jbyte JNICALL Java_com_fenvero_acrophone_poc_jni_JniTool_MsInfoReq(JNIEnv *env, jclass clazz)
{
    int i, c, total;
    msg_t *m;
    pthread_mutex_lock(&lock);
    if (!started) {
        pthread_mutex_unlock(&lock);
        return 0;
    }
    total = chunks(user_cnt);
    m = new_msg(SDK_SVR_MS_INFO_RSP_MSG);
    if (m != NULL) {
        m->rlt = 1;
        m->times = (jbyte) total;
    }
    post(m);
    for (c = 0; c < total; c++) {
        m = new_msg(SDK_SVR_MS_INFO_TRANSFER_MSG);
        if (m == NULL)
            break;
        m->kind = LIST_MS;
        m->curr_index = (jbyte) (c + 1);
        for (i = c * LIST_MAX; i < user_cnt && m->cnt < LIST_MAX; i++) {
            entry_t *e = &m->entries[m->cnt++];
            e->ssi = users[i].ssi;
            e->value = is_online(users[i].ssi) ? 1 : 0;
            e->group = group_of(users[i].ssi);
        }
        post(m);
    }
    pthread_mutex_unlock(&lock);
    return 1;
}

JNIEXPORT jbyte JNICALL Java_com_fenvero_acrophone_poc_jni_JniTool_GrpInfoReq(JNIEnv *env, jclass clazz)
{
    int i, c, total;
    msg_t *m;
    pthread_mutex_lock(&lock);
    if (!started) {
        pthread_mutex_unlock(&lock);
        return 0;
    }
    total = chunks(group_cnt);
    m = new_msg(SDK_SVR_GRP_INFO_RSP_MSG);
    if (m != NULL) {
        m->rlt = 1;
        m->times = (jbyte) total;
    }
    post(m);
    for (c = 0; c < total; c++) {
        m = new_msg(SDK_SVR_GRP_INFO_TRANSFER_MSG);
        if (m == NULL)
            break;
        m->kind = LIST_GROUPS;
        m->curr_index = (jbyte) (c + 1);
        for (i = c * LIST_MAX; i < group_cnt && m->cnt < LIST_MAX; i++) {
            entry_t *e = &m->entries[m->cnt++];
            e->ssi = groups[i].ssi;
            e->value = GROUP_DGNA_FLAG;
            strcpy(e->name, groups[i].name);
        }
        post(m);
    }
    pthread_mutex_unlock(&lock);
    return 1;
}

JNIEXPORT jbyte JNICALL Java_com_fenvero_acrophone_poc_jni_JniTool_AttachNewGrpReq(
    JNIEnv *env, jclass clazz, jint wGrpSSi)
{
    group_t *g;
    msg_t *m;
    msg_t *notify = NULL;
    int k;
    pthread_mutex_lock(&lock);
    if (!started) {
        pthread_mutex_unlock(&lock);
        return 0;
    }
    g = find_group(wGrpSSi);
    m = new_msg(SDK_SVR_ATTACH_NEW_GRP_RSP_MSG);
    if (m != NULL) {
        m->group = wGrpSSi;
        m->rlt = g != NULL ? 1 : 0;
        m->rsn = g != NULL ? 0 : CALL_ERR_TARGET;
    }
    post(m);
    if (g == NULL) {
        pthread_mutex_unlock(&lock);
        return 0;
    }
    for (k = 0; k < g->member_cnt; k++) {
        int ssi = g->members[k];
        if (ssi == own_ssi || !is_online(ssi))
            continue;
        if (notify == NULL) {
            notify = new_msg(SDK_SVR_GRP_MEMB_NOTIFY_MSG);
            if (notify == NULL)
                break;
            notify->kind = LIST_MEMBERS;
            notify->group = wGrpSSi;
        }
        notify->entries[notify->cnt].ssi = ssi;
        notify->entries[notify->cnt].value = 1; /* entered the group */
        notify->cnt++;
        if (notify->cnt == LIST_MAX) {
            post(notify);
            notify = NULL;
        }
    }
    post(notify);
    pthread_mutex_unlock(&lock);
    return 1;
}

JNIEXPORT jbyte JNICALL Java_com_fenvero_acrophone_poc_jni_JniTool_DgnaNotifyAck(
    JNIEnv *env, jclass clazz, jint wTargetSSi, jint wGrpSSi, jbyte wRlt, jbyte wRsn)
{
    int ok;
    pthread_mutex_lock(&lock);
    ok = started;
    pthread_mutex_unlock(&lock);
    return (jbyte) ok;
}

JNIEXPORT jbyte JNICALL Java_com_fenvero_acrophone_poc_jni_JniTool_PttDownReq(
    JNIEnv *env, jclass clazz, jint wGrpSSi, jbyte PttPriority, jbyte CallType)
{
    jbyte error = 0;
    pthread_mutex_lock(&lock);
    if (!started) {
        pthread_mutex_unlock(&lock);
        return 0;
    }
    if (CallType == CALL_GROUP) {
        if (find_group(wGrpSSi) == NULL)
            error = CALL_ERR_TARGET;
    } else if (CallType == CALL_MEMBER) {
        if (wGrpSSi == own_ssi || (find_user(wGrpSSi) == NULL && !is_group_member(wGrpSSi)))
            error = CALL_ERR_TARGET;
        else if (!is_online(wGrpSSi))
            error = CALL_ERR_CALLED;
    } else {
        error = CALL_ERR_TARGET;
    }
    if (error == 0 && call_active && (call_target != wGrpSSi || call_type != CallType))
        error = CALL_ERR_EXISTS;
    if (error != 0) {
        post_call_error(error);
        pthread_mutex_unlock(&lock);
        return 0;
    }
    call_active = 1;
    call_target = wGrpSSi;
    call_type = CallType;
    post_trans_status(TRANS_TALK_GRANT, own_ssi);
    pthread_mutex_unlock(&lock);
    return 1;
}

JNIEXPORT jbyte JNICALL Java_com_fenvero_acrophone_poc_jni_JniTool_PttUpReq(
    JNIEnv *env, jclass clazz, jint wGrpSSi, jbyte UpType)
{
    int ended = 0;
    pthread_mutex_lock(&lock);
    /* One call at a time: releasing PTT ends it. */
    if (started && call_active) {
        end_call();
        ended = 1;
    }
    pthread_mutex_unlock(&lock);
    return (jbyte) ended;
}

JNIEXPORT jbyte JNICALL Java_com_fenvero_acrophone_poc_jni_JniTool_CallAbort(
    JNIEnv *env, jclass clazz, jint CallType)
{
    int ended = 0;
    pthread_mutex_lock(&lock);
    if (started && call_active) {
        end_call();
        ended = 1;
    }
    pthread_mutex_unlock(&lock);
    return (jbyte) ended;
}

JNIEXPORT jbyte JNICALL Java_com_fenvero_acrophone_poc_jni_JniTool_CallAnswer(
    JNIEnv *env, jclass clazz, jint AnswerType, jbyte CallType)
{
    int ok;
    pthread_mutex_lock(&lock);
    ok = started && call_active;
    pthread_mutex_unlock(&lock);
    return (jbyte) ok;
}

JNIEXPORT jbyte JNICALL Java_com_fenvero_acrophone_poc_jni_JniTool_SendMedia(
    JNIEnv *env, jclass clazz, jint contentType, jbyteArray wData, jshort wLen)
{
    int ok = 0;
    if (wData == NULL || wLen <= 0 || wLen > (*env)->GetArrayLength(env, wData))
        return 0;
    pthread_mutex_lock(&lock);
    /* Nobody listens: the voice is taken while a call is up. */
    ok = started && call_active;
    pthread_mutex_unlock(&lock);
    return (jbyte) ok;
}

JNIEXPORT jbyte JNICALL Java_com_fenvero_acrophone_poc_jni_JniTool_GetTransMessage(
    JNIEnv *env, jclass clazz, jobject wMessage, jint wVal)
{
    struct timespec deadline;
    unsigned long stops;
    msg_t *m;
    if (wMessage == NULL)
        return 1;
    deadline_after(&deadline, WAIT_MS);
    pthread_mutex_lock(&lock);
    stops = stop_count;
    while (queue_head == NULL && stops == stop_count) {
        if (pthread_cond_timedwait(&cond, &lock, &deadline) == ETIMEDOUT)
            break;
    }
    m = queue_head;
    if (m != NULL) {
        queue_head = m->next;
        if (queue_head == NULL)
            queue_tail = NULL;
    }
    pthread_mutex_unlock(&lock);

    if (m == NULL) {
        /* Nothing came: message id 0 matches no message. */
        jclass cls = (*env)->GetObjectClass(env, wMessage);
        set_short(env, wMessage, cls, "wMsgId", 0);
        (*env)->DeleteLocalRef(env, cls);
        return 1;
    }
    fill_message(env, wMessage, m);
    free(m);
    return 0;
}

JNIEXPORT jbyte JNICALL Java_com_fenvero_acrophone_poc_jni_JniTool_GetMediaMessage(
    JNIEnv *env, jclass clazz, jobject wMedia, jint wVal)
{
    struct timespec deadline;
    unsigned long stops;
    deadline_after(&deadline, WAIT_MS);
    pthread_mutex_lock(&lock);
    stops = stop_count;
    /* No other party sends voice: wait until the engine stops or the wait is over. */
    while (stops == stop_count) {
        if (pthread_cond_timedwait(&cond, &lock, &deadline) == ETIMEDOUT)
            break;
    }
    pthread_mutex_unlock(&lock);
    return 1;
}
