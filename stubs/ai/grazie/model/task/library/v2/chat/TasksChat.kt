// Stand-in for the task model library, which generated code is compiled against elsewhere:
// the generator only maps the shared chat schemas to these class names.
package ai.grazie.model.task.library.v2.chat

class TasksChat
class TasksChatUserMessage
class TasksChatAssistantMessage
class TasksChatFunctionCallMessage
class TasksChatFunctionResponseMessage
class TasksChatTaskMessage
class TasksChatTaskCallMessage
