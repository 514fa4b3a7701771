/*
 * Stand-in for the platform's UART driver: a plain stand-in for the device, not a real driver.
 * It implements the natives of CommConnectionNatives, CommInputStreamNatives and CommOutputStreamNatives
 * (ej.ecom.connection.comm) and of uart.UartPorts, which plugs and unplugs ports. Every port loops back:
 * what is written to it becomes its own input, masked to the configured data bits.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* Codes of ej.ecom.connection.comm.CommConnectionImpl and CommConnectionCreator. */
#define OK 0
#define ERR_COMM_UNKNOWN (-2)
#define ERR_IS_CLOSED (-3)
#define ERR_IS_OPEN (-5)
#define ERR_BAUDRATE (-7)
#define ERR_BITSPERCHAR (-8)
#define ERR_STOPBITS (-9)
#define ERR_PARITY (-10)
#define RX_NO_DATA (-12)
#define ERR_IS_REMOVED (-15)
#define MODIFIED_PORT_NO_DATA (-17)
#define CONNECTION_ADDED 1
#define CONNECTION_REMOVED 2
#define DATABITS_8 3

#define MAX_PORTS 64
#define NAME_SIZE 64
#define BUFFER_WORDS 65536
#define NB_PROPERTIES 2

enum state { FREE, PRESENT, REMOVED, DROPPED };

typedef struct {
	char name[NAME_SIZE];
	enum state state;
	int open, input_open, output_open;
	int baudrate, databits, stopbits, parity;
	int *words; /* ring buffer of BUFFER_WORDS words */
	int head, count;
} port_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static port_t ports[MAX_PORTS];
static int nb_ports;     /* ids in use, in plug order */
static int nb_static = -1; /* set by init */
/* ids of ports plugged or unplugged after init; each port changes at most twice */
static int changes[2 * MAX_PORTS];
static int changes_head, changes_count;

static const int baudrates[] = { 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200, 230400, 460800, 921600 };
static const char *property_names[NB_PROPERTIES] = { "name", "baudrate" };

static port_t *get_port(int id) {
	return (id >= 0 && id < nb_ports) ? &ports[id] : NULL;
}

/* The port unless it is unknown or dropped by unregister. */
static port_t *known_port(int id) {
	port_t *p = get_port(id);
	return (p != NULL && p->state != DROPPED) ? p : NULL;
}

/* Opens (1) or closes (0) the input or the output side of a port. */
static jint set_side(int id, int input, int value) {
	pthread_mutex_lock(&lock);
	port_t *p = get_port(id);
	if (p != NULL) {
		*(input ? &p->input_open : &p->output_open) = value;
	}
	pthread_mutex_unlock(&lock);
	return OK;
}

/* Appends a value to a ring buffer of size values that holds count of them from head. */
static void ring_put(int *ring, int size, int head, int *count, int value) {
	ring[(head + (*count)++) % size] = value;
}

/* Takes the first value of a ring buffer that is not empty. */
static int ring_take(const int *ring, int size, int *head, int *count) {
	int value = ring[*head];
	*head = (*head + 1) % size;
	(*count)--;
	return value;
}

static void queue_change(int id) {
	if (nb_static >= 0) {
		ring_put(changes, 2 * MAX_PORTS, changes_head, &changes_count, id);
	}
}

/* The id of the present port of that name, or -1. */
static int find_present(const char *name) {
	int id = nb_ports;
	while (--id >= 0 && !(ports[id].state == PRESENT && strcmp(ports[id].name, name) == 0)) {
	}
	return id;
}

/* Copies the Java byte[] C string into dst, 0-terminated. */
static void get_cstring(JNIEnv *env, jbyteArray src, char *dst, int size) {
	jsize length = (*env)->GetArrayLength(env, src);
	if (length > size - 1) {
		length = size - 1;
	}
	(*env)->GetByteArrayRegion(env, src, 0, length, (jbyte *) dst);
	dst[length] = 0;
}

/* Copies src, 0-terminated, into the Java byte[]; negative when it does not fit in size bytes. */
static int put_cstring(JNIEnv *env, const char *src, jbyteArray dst, jint size) {
	jsize length = strlen(src) + 1;
	if (length > size || length > (*env)->GetArrayLength(env, dst)) {
		return -1;
	}
	(*env)->SetByteArrayRegion(env, dst, 0, length, (const jbyte *) src);
	return 0;
}

/* The port if its connection is open, else NULL with the error code in *error. */
static port_t *open_port(int id, int *error) {
	port_t *p = known_port(id);
	if (p == NULL || !p->open) {
		*error = ERR_IS_CLOSED;
		return NULL;
	}
	if (p->state == REMOVED) {
		*error = ERR_IS_REMOVED;
		return NULL;
	}
	return p;
}

/* Appends one word; dropped when the buffer is full, as an overrun would drop it. */
static void push_word(port_t *p, int word) {
	if (p->count < BUFFER_WORDS) {
		ring_put(p->words, BUFFER_WORDS, p->head, &p->count, word & ((1 << (p->databits + 5)) - 1));
	}
}

static jint open_locked(port_t *p, int id) {
	if (p == NULL || p->state != PRESENT) {
		return ERR_COMM_UNKNOWN;
	}
	if (p->open) {
		return ERR_IS_OPEN;
	}
	p->open = 1;
	return id;
}

/* ---- uart.UartPorts ---- */

JNIEXPORT void JNICALL Java_uart_UartPorts_plug(JNIEnv *env, jclass c, jstring name) {
	const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
	pthread_mutex_lock(&lock);
	if (nb_ports < MAX_PORTS) {
		port_t *p = &ports[nb_ports];
		snprintf(p->name, NAME_SIZE, "%s", chars);
		p->words = calloc(BUFFER_WORDS, sizeof(int));
		p->baudrate = 9600;
		p->databits = DATABITS_8;
		p->state = PRESENT;
		queue_change(nb_ports++);
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, name, chars);
}

JNIEXPORT void JNICALL Java_uart_UartPorts_unplug(JNIEnv *env, jclass c, jstring name) {
	const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
	pthread_mutex_lock(&lock);
	int id = find_present(chars);
	if (id >= 0) {
		ports[id].state = REMOVED;
		queue_change(id);
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, name, chars);
}

/* ---- ej.ecom.connection.comm.CommConnectionNatives ---- */

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommConnectionNatives_init(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&lock);
	nb_static = nb_ports;
	pthread_mutex_unlock(&lock);
	return nb_static;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommConnectionNatives_openWithId(JNIEnv *env, jclass c, jint id) {
	pthread_mutex_lock(&lock);
	jint result = open_locked(get_port(id), id);
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommConnectionNatives_openWithName(JNIEnv *env, jclass c, jbyteArray name) {
	char wanted[NAME_SIZE];
	get_cstring(env, name, wanted, NAME_SIZE);
	pthread_mutex_lock(&lock);
	int id = find_present(wanted);
	jint result = open_locked(get_port(id), id);
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommConnectionNatives_configure(JNIEnv *env, jclass c, jint id,
		jint baudrate, jint databits, jint stopbits, jint parity) {
	int i = sizeof(baudrates) / sizeof(baudrates[0]);
	while (--i >= 0 && baudrates[i] != baudrate) {
	}
	jint result;
	pthread_mutex_lock(&lock);
	port_t *p = open_port(id, &result);
	if (p != NULL) {
		if (i < 0) {
			result = ERR_BAUDRATE;
		} else if (databits < 0 || databits > 4) {
			result = ERR_BITSPERCHAR;
		} else if (stopbits < 0 || stopbits > 2) {
			result = ERR_STOPBITS;
		} else if (parity < 0 || parity > 2) {
			result = ERR_PARITY;
		} else {
			p->baudrate = baudrate;
			p->databits = databits;
			p->stopbits = stopbits;
			p->parity = parity;
			result = OK;
		}
	}
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT void JNICALL Java_ej_ecom_connection_comm_CommConnectionNatives_closeNative(JNIEnv *env, jclass c, jint id) {
	pthread_mutex_lock(&lock);
	port_t *p = get_port(id);
	if (p != NULL) {
		p->open = p->input_open = p->output_open = 0;
		p->head = p->count = 0;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommConnectionNatives_getModifiedPort(JNIEnv *env, jclass c) {
	jint id = MODIFIED_PORT_NO_DATA;
	pthread_mutex_lock(&lock);
	if (changes_count > 0) {
		id = ring_take(changes, 2 * MAX_PORTS, &changes_head, &changes_count);
	}
	pthread_mutex_unlock(&lock);
	if (id == MODIFIED_PORT_NO_DATA) {
		usleep(10000);
	}
	return id;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommConnectionNatives_getModifiedPortState(JNIEnv *env, jclass c, jint id) {
	pthread_mutex_lock(&lock);
	port_t *p = get_port(id);
	jint result = p == NULL ? ERR_COMM_UNKNOWN : p->state == PRESENT ? CONNECTION_ADDED : CONNECTION_REMOVED;
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommConnectionNatives_getPortName(JNIEnv *env, jclass c, jint id,
		jbyteArray name, jint size) {
	pthread_mutex_lock(&lock);
	port_t *p = known_port(id);
	jint result = p == NULL ? ERR_COMM_UNKNOWN : put_cstring(env, p->name, name, size);
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommConnectionNatives_getPlatformID(JNIEnv *env, jclass c, jint id) {
	pthread_mutex_lock(&lock);
	jint result = (id >= 0 && id < nb_static) ? id : -1;
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommConnectionNatives_getNbProperties(JNIEnv *env, jclass c, jint id) {
	pthread_mutex_lock(&lock);
	jint result = known_port(id) == NULL ? ERR_COMM_UNKNOWN : NB_PROPERTIES;
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommConnectionNatives_getPropertyName(JNIEnv *env, jclass c, jint id,
		jint index, jbyteArray name, jint size) {
	pthread_mutex_lock(&lock);
	jint result = (known_port(id) == NULL || index < 0 || index >= NB_PROPERTIES)
			? ERR_COMM_UNKNOWN : put_cstring(env, property_names[index], name, size);
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommConnectionNatives_getProperty(JNIEnv *env, jclass c, jint id,
		jbyteArray name, jbyteArray value, jint size) {
	char property[NAME_SIZE];
	char text[NAME_SIZE];
	get_cstring(env, name, property, NAME_SIZE);
	jint result = ERR_COMM_UNKNOWN;
	pthread_mutex_lock(&lock);
	port_t *p = known_port(id);
	if (p != NULL) {
		if (strcmp(property, property_names[0]) == 0) {
			result = put_cstring(env, p->name, value, size);
		} else if (strcmp(property, property_names[1]) == 0) {
			snprintf(text, NAME_SIZE, "%d", p->baudrate);
			result = put_cstring(env, text, value, size);
		}
	}
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT void JNICALL Java_ej_ecom_connection_comm_CommConnectionNatives_unregister(JNIEnv *env, jclass c, jint id) {
	pthread_mutex_lock(&lock);
	port_t *p = get_port(id);
	if (p != NULL && p->state == REMOVED) {
		p->state = DROPPED;
		free(p->words);
		p->words = NULL;
		p->head = p->count = 0;
	}
	pthread_mutex_unlock(&lock);
}

/* ---- ej.ecom.connection.comm.CommInputStreamNatives ---- */

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommInputStreamNatives_readData(JNIEnv *env, jclass c, jint id) {
	jint result;
	pthread_mutex_lock(&lock);
	port_t *p = open_port(id, &result);
	if (p != NULL) {
		if (!p->input_open) {
			result = ERR_IS_CLOSED;
		} else if (p->count == 0) {
			result = RX_NO_DATA;
		} else {
			result = ring_take(p->words, BUFFER_WORDS, &p->head, &p->count);
		}
	}
	pthread_mutex_unlock(&lock);
	if (result == RX_NO_DATA) {
		usleep(1000);
	}
	return result;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommInputStreamNatives_available(JNIEnv *env, jclass c, jint id) {
	pthread_mutex_lock(&lock);
	port_t *p = known_port(id);
	jint result = (p == NULL || !p->input_open) ? ERR_IS_CLOSED : p->count;
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommInputStreamNatives_openUsartInput(JNIEnv *env, jclass c, jint id) {
	return set_side(id, 1, 1);
}

JNIEXPORT void JNICALL Java_ej_ecom_connection_comm_CommInputStreamNatives_closeUsartInput(JNIEnv *env, jclass c, jint id) {
	set_side(id, 1, 0);
}

/* ---- ej.ecom.connection.comm.CommOutputStreamNatives ---- */

/* The port if its output is open, else NULL with the error code in *error. Called under the lock. */
static port_t *output_port(int id, int *error) {
	port_t *p = open_port(id, error);
	if (p == NULL) {
		return NULL;
	}
	if (!p->output_open) {
		*error = ERR_IS_CLOSED;
		return NULL;
	}
	*error = OK;
	return p;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommOutputStreamNatives_writeData(JNIEnv *env, jclass c, jint id, jint word) {
	jint result;
	pthread_mutex_lock(&lock);
	port_t *p = output_port(id, &result);
	if (p != NULL) {
		push_word(p, word);
	}
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommOutputStreamNatives_writeDatas(JNIEnv *env, jclass c, jint id,
		jbyteArray buffer, jint offset, jint length) {
	jint result;
	jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
	pthread_mutex_lock(&lock);
	port_t *p = output_port(id, &result);
	int i = -1;
	while (p != NULL && ++i < length) {
		push_word(p, bytes[offset + i] & 0xFF);
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
	return result;
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommOutputStreamNatives_closeUsartOutput(JNIEnv *env, jclass c, jint id) {
	return set_side(id, 0, 0);
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommOutputStreamNatives_openUsartOutput(JNIEnv *env, jclass c, jint id) {
	return set_side(id, 0, 1);
}

JNIEXPORT jint JNICALL Java_ej_ecom_connection_comm_CommOutputStreamNatives_flush(JNIEnv *env, jclass c, jint id) {
	jint result;
	pthread_mutex_lock(&lock);
	output_port(id, &result);
	pthread_mutex_unlock(&lock);
	return result;
}
